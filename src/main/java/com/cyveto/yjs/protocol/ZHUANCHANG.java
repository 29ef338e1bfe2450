/*
 * Describes one brand sale entry with its discount, a promotion end timestamp and a collected
 * flag. fromJson and toJson convert it to and from JSON under identical key names.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ZHUANCHANG {
	public String brand_id;// 品牌id
	public String brand_name;// 品牌名称
	public String brand_logo;// 品牌图片地址
	public String zhekou;// 打折数
	public long promote_end_date;// 判断优惠到期日期是否已过的时间戳
	public int collected;// 是否已收藏

	public static ZHUANCHANG fromJson(JSONObject src)
			throws JSONException {
		ZHUANCHANG localItem = src == null ? null : new ZHUANCHANG();
		if (localItem != null) {
			localItem.brand_id = src.optString("brand_id");
			localItem.brand_name = src.optString("brand_name");
			localItem.brand_logo = src.optString("brand_logo");
			localItem.zhekou = src.optString("zhekou");
			// optLong returns 0 when the key is missing or not numeric, so a zero here can mean
			// the value was absent.
			localItem.promote_end_date = src.optLong("promote_end_date");
			// A missing collected key reads as 0.
			localItem.collected = src.optInt("collected",0);
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("brand_id", brand_id);
		json.put("brand_name", brand_name);
		json.put("brand_logo", brand_logo);
		json.put("zhekou", zhekou);
		json.put("promote_end_date", promote_end_date);
		json.put("collected", collected);
		return json;
	}
}
