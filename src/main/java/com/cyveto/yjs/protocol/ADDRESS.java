/*
 * Parses a delivery address from its JSON object; a null object gives null.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery address.
 */
public class ADDRESS {
	public String consignee;
	public String mobile;
	public String province_name;
	public String city_name;
	public String district_name;
	public String address;

	public static ADDRESS fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		ADDRESS localItem = new ADDRESS();
		// optString gives an empty string for a missing key, so no field of a parsed address is
		// null.
		localItem.consignee = jsonObject.optString("consignee");
		localItem.mobile = jsonObject.optString("mobile");
		localItem.province_name = jsonObject.optString("province_name");
		localItem.city_name = jsonObject.optString("city_name");
		localItem.district_name = jsonObject.optString("district_name");
		localItem.address = jsonObject.optString("address");
		return localItem;
	}
}
