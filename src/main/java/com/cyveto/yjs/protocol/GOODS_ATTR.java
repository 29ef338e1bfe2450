/*
 * Parses and writes one name/value attribute under the same two keys, so toJson and fromJson
 * mirror each other.
 */
package com.cyveto.yjs.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attribute of a goods item as a name and its value, e.g. 颜色 / 红色.
 */
public class GOODS_ATTR implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String value;

	public static GOODS_ATTR fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		GOODS_ATTR localItem = new GOODS_ATTR();
		// Missing keys read as empty strings, so a parsed attribute always writes both keys back.
		localItem.name = jsonObject.optString("name");
		localItem.value = jsonObject.optString("value");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("name", name);
		localItemObject.put("value", value);
		return localItemObject;
	}
}
