/*
 * Reads a search specification and its list of values, each one through SPECIFICATION_VALUE.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search specification with its values; attr_type "1" is single choice, else multiple.
 */
public class SPECIFICATION {
	public String attr_type;
	public String name;
	/**
	 * Starts empty and is only appended to, so it is never null; an absent or non-array "value"
	 * leaves it empty.
	 */
	public ArrayList<SPECIFICATION_VALUE> value = new ArrayList<SPECIFICATION_VALUE>();

	public static SPECIFICATION fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		SPECIFICATION localItem = new SPECIFICATION();
		localItem.attr_type = jsonObject.optString("attr_type");
		localItem.name = jsonObject.optString("name");
		JSONArray itemJSONArray = jsonObject.optJSONArray("value");
		if (itemJSONArray != null) {
			for (int i = 0; i < itemJSONArray.length(); i++) {
				// getJSONObject throws for an element that is not an object, so that element fails
				// the whole parse rather than being skipped.
				localItem.value.add(SPECIFICATION_VALUE.fromJson(itemJSONArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
