/*
 * Parses the payment data of a placed order and writes it back under the same keys, so it can be
 * kept as JSON and read again.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What paying an order needs: the order, the pay method chosen (pay_code: cod, balance, wxpay,
 * alipay, alipaymobile, umspay) and the trade data the pay SDKs take.
 */
public class ORDER_INFO {
	public int order_id;
	public String pay_code;
	public String pay_name;
	public String out_trade_no;
	public String subject;
	public String desc;
	public String order_amount;

	public static ORDER_INFO fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		ORDER_INFO localItem = new ORDER_INFO();
		// order_id is the only number and reads as 0 when missing. order_amount and the trade
		// fields stay the server's strings.
		localItem.order_id = jsonObject.optInt("order_id");
		localItem.pay_code = jsonObject.optString("pay_code");
		localItem.pay_name = jsonObject.optString("pay_name");
		localItem.out_trade_no = jsonObject.optString("out_trade_no");
		localItem.subject = jsonObject.optString("subject");
		localItem.desc = jsonObject.optString("desc");
		localItem.order_amount = jsonObject.optString("order_amount");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		// Every field is written, but JSONObject.put leaves out any that are null.
		localItemObject.put("order_id", order_id);
		localItemObject.put("pay_code", pay_code);
		localItemObject.put("pay_name", pay_name);
		localItemObject.put("out_trade_no", out_trade_no);
		localItemObject.put("subject", subject);
		localItemObject.put("desc", desc);
		localItemObject.put("order_amount", order_amount);
		return localItemObject;
	}
}
