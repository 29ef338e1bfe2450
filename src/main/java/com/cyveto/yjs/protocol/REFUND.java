/*
 * Models one return or exchange request as plain public fields, built from a server JSON object by
 * fromJson and turned back into JSON by toJson. Both directions use the same key names, so a round
 * trip keeps every field, including the one whose key differs from its field name. The id and
 * status fields are read as ints and all others as strings.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class REFUND {

	public int id;
	public String back_sn;// 退换货ID
	public String invoice_no;// 物流单号
	public String order_sn;// 交易编号
	public String user_id;// 会员id
	public String type;// 退换货类型
	public String shipping_name;// 快递名
	public String goods;// 购物车商品
	public String subtotal;// 商品小计
	public String liyou;// 退货原因
	public String beizhu;// 退货详述
	public String add_time;// 提交时间
	public String receve;// 是否收到退货： 1代表已经收到，0代表未收到
	/**
	 * optInt yields 0 when status is absent, so a record without the key reads as pending review.
	 */
	public int status;// 交易状态 0待审核
	public String ret_invoice_no;// 退货物流单号
	public String ret_shipping_code;// 物流code
	public String ret_shipping_name;// 物流名称
	public String back_money;//退回金额
	
	/**
	 * Returns null for a null source. String fields default to empty, and receve stays a string,
	 * so it holds "1" or "0" as text rather than a number.
	 */
	public static REFUND fromJson(JSONObject src)
			throws JSONException {
		REFUND localItem = src == null ? null
				: new REFUND();
		if (localItem != null) {
			localItem.id = src.optInt("id");
			localItem.back_sn = src.optString("back_sn");
			localItem.invoice_no = src.optString("invoice_no");
			localItem.order_sn = src.optString("order_sn");
			localItem.user_id = src.optString("user_id");
			// The type field is filled from the JSON key "case", not "type", and toJson writes it
			// back under "case" as well.
			localItem.type = src.optString("case");
			localItem.shipping_name = src.optString("shipping_name");
			localItem.goods = src.optString("goods");
			localItem.subtotal = src.optString("subtotal");
			localItem.liyou = src.optString("liyou");
			localItem.beizhu = src.optString("beizhu");
			localItem.add_time = src.optString("add_time");
			localItem.receve = src.optString("receve");
			localItem.status = src.optInt("status");
			localItem.ret_invoice_no = src.optString("ret_invoice_no");
			localItem.ret_shipping_code = src.optString("ret_shipping_code");
			localItem.ret_shipping_name = src.optString("ret_shipping_name");
			localItem.back_money = src.optString("back_money");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("back_sn", back_sn);
		json.put("invoice_no", invoice_no);
		json.put("order_sn", order_sn);
		json.put("user_id", user_id);
		json.put("case", type);
		json.put("shipping_name", shipping_name);
		json.put("goods", goods);
		json.put("subtotal", subtotal);
		json.put("liyou", liyou);
		json.put("beizhu", beizhu);
		json.put("add_time", add_time);
		json.put("receve", receve);
		json.put("status", status);
		json.put("ret_invoice_no", ret_invoice_no);
		json.put("ret_shipping_code", ret_shipping_code);
		json.put("ret_shipping_name", ret_shipping_name);
		json.put("back_money", back_money);
		return json;
	}

}
