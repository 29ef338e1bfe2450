/*
 * Holds one referred member as returned by the server. fromJson fills all six string fields from
 * the same-named keys, and toJson writes them back under those keys.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐人
 */
public class RECOMMEND_MEMBER {
	public String reg_user_id;// 推荐人id
	public String reg_user_name;// 推荐人名称
	public String reg_time;// 注册时间
	public String reg_time_format;// 注册日期
	public String reg_orderscount;// 注册下单次数
	public String goods_amount_format;// 注册单子的总金额

	/**
	 * A null source gives null. Any absent key yields an empty string, so counts such as
	 * reg_orderscount stay text and are not parsed into numbers here.
	 */
	public static RECOMMEND_MEMBER fromJson(JSONObject src)
			throws JSONException {
		RECOMMEND_MEMBER localItem = src == null ? null
				: new RECOMMEND_MEMBER();
		if (localItem != null) {
			localItem.reg_user_id = src.optString("reg_user_id");
			localItem.reg_user_name = src.optString("reg_user_name");
			localItem.reg_time = src.optString("reg_time");
			localItem.reg_time_format = src.optString("reg_time_format");
			localItem.reg_orderscount = src.optString("reg_orderscount");
			localItem.goods_amount_format = src.optString("goods_amount_format");
		}
		return localItem;
	}

	/**
	 * A field that is still null is dropped from the output object by JSONObject.put rather than
	 * written as a value.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("reg_user_id", reg_user_id);
		json.put("reg_user_name", reg_user_name);
		json.put("reg_time", reg_time);
		json.put("reg_time_format", reg_time_format);
		json.put("reg_orderscount", reg_orderscount);
		json.put("goods_amount_format", goods_amount_format);
		return json;
	}
}
