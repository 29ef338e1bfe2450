/*
 * Pairs an attribute id with a chosen value for use in FILTER's attribute list. fromJson and
 * toJson use the same two keys, so a round trip keeps both.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class FILTERATTRIBUTE {
	public int attr_id;
	public String attr_value;

	public static FILTERATTRIBUTE fromJson(JSONObject itemObject) throws JSONException {
		FILTERATTRIBUTE localItem = null;
		if (itemObject != null) {
			localItem = new FILTERATTRIBUTE();

			// Missing keys give 0 and an empty string.
			localItem.attr_id = itemObject.optInt("attr_id");
			localItem.attr_value = itemObject.optString("attr_value");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("attr_id", attr_id);
		localItemObject.put("attr_value", attr_value);
		return localItemObject;
	}
}
