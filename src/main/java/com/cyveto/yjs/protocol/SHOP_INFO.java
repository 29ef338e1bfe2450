/*
 * Reads the shop that a goods item belongs to and never writes it back. id comes from optInt, so
 * it is 0 when absent or not numeric, and the strings are "" when absent.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop (supplier) that sells a goods item; id is its suppliers_id.
 */
public class SHOP_INFO {
	public int id;
	public String name;
	public String logo;
	public String desc;

	public static SHOP_INFO fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		SHOP_INFO localItem = new SHOP_INFO();
		localItem.id = jsonObject.optInt("id");
		localItem.name = jsonObject.optString("name");
		localItem.logo = jsonObject.optString("logo");
		localItem.desc = jsonObject.optString("desc");
		return localItem;
	}
}
