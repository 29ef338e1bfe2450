/*
 * Holds one poll choice, an id and a label kept as strings, converted to and from JSON under the
 * same key names. SURVEY uses it for each entry of its options array.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SURVEY_OPTION {
	public String option_id;// 选项
	public String option_name;// 选项名称

	public static SURVEY_OPTION fromJson(JSONObject src)
			throws JSONException {
		SURVEY_OPTION localItem = src == null ? null
				: new SURVEY_OPTION();
		if (localItem != null) {
			localItem.option_id = src.optString("option_id");
			localItem.option_name = src.optString("option_name");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("option_id", option_id);
		json.put("option_name", option_name);
		return json;
	}
}
