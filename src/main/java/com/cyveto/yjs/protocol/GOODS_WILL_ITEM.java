/*
 * One entry of a GOODS_WILL list, made of plain strings plus an int flag, converted field for
 * field to and from JSON under the same key names.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class GOODS_WILL_ITEM {
	
	public String id;
	public String goodbrand_id;
	public String upline_time;
	public String show_name;
	public String show_img;
	public int collected;
	
	
	
	/**
	 * Null in, null out. Missing string keys become empty strings and a missing collected becomes
	 * 0, so a parsed item never holds null strings.
	 */
	public static GOODS_WILL_ITEM fromJson(JSONObject json) throws JSONException {
		GOODS_WILL_ITEM localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new GOODS_WILL_ITEM();
		localItem.id = json.optString("id");
		localItem.goodbrand_id = json.optString("goodbrand_id");
		localItem.upline_time = json.optString("upline_time");
		localItem.show_name = json.optString("show_name");
		localItem.show_img = json.optString("show_img");
		localItem.collected = json.optInt("collected",0);
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		localItem.put("id", id);
		localItem.put("goodbrand_id", goodbrand_id);
		localItem.put("upline_time", upline_time);
		localItem.put("show_name", show_name);
		localItem.put("show_img", show_img);
		localItem.put("collected", collected);
		return localItem;
	}
	

}
