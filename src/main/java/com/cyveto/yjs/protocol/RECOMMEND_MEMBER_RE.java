/*
 * Carries one order row from a referrer's detail list, pairing each raw value (date, order amount,
 * bonus) with its preformatted display string. fromJson and toJson map all seven fields one-to-one
 * onto same-named JSON keys.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐人的详情
 */
public class RECOMMEND_MEMBER_RE {
	public String subledgertime;// 库里面的日期
	public String subledgertime_format;// 日期
	public String order_sn;// 订单号
	public String order_amount;// 订单金额
	public String order_amount_format;// 订单金额格式化
	public String re_amount;// 红利
	public String re_amount_format;// 红利格式化

	/**
	 * Null in, null out. Missing keys come through as empty strings, and the raw and _format
	 * fields are copied independently, without being checked against each other.
	 */
	public static RECOMMEND_MEMBER_RE fromJson(JSONObject src)
			throws JSONException {
		RECOMMEND_MEMBER_RE localItem = src == null ? null
				: new RECOMMEND_MEMBER_RE();
		if (localItem != null) {
			localItem.subledgertime = src.optString("subledgertime");
			localItem.subledgertime_format = src.optString("subledgertime_format");
			localItem.order_sn = src.optString("order_sn");
			localItem.order_amount = src.optString("order_amount");
			localItem.order_amount_format = src.optString("order_amount_format");
			localItem.re_amount = src.optString("re_amount");
			localItem.re_amount_format = src.optString("re_amount_format");
		}
		return localItem;
	}

	/**
	 * Keys are written in declaration order. Null fields are omitted, because JSONObject.put
	 * removes a key when it is given null.
	 */
	public JSONObject toJson() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("subledgertime", subledgertime);
		json.put("subledgertime_format", subledgertime_format);
		json.put("order_sn", order_sn);
		json.put("order_amount", order_amount);
		json.put("order_amount_format", order_amount_format);
		json.put("re_amount", re_amount);
		json.put("re_amount_format", re_amount_format);
		return json;
	}
}
