/*
 * Reads one value of a specification; only its label is kept, "" when absent, and a null object
 * gives null.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One value of a SPECIFICATION, as its label shows.
 */
public class SPECIFICATION_VALUE {
	public String label;

	public static SPECIFICATION_VALUE fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		SPECIFICATION_VALUE localItem = new SPECIFICATION_VALUE();
		localItem.label = jsonObject.optString("label");
		return localItem;
	}
}
