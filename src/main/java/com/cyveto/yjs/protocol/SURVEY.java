/*
 * Represents a poll together with its list of choices. fromJson builds nested SURVEY_OPTION
 * objects from the options array, and toJson rebuilds that array from the list.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SURVEY {
	public int vote_id;// 调查ID
	public String vote_name;// 调查标题
	/**
	 * The list starts empty, so a survey whose JSON has no options array yields an empty list
	 * instead of null.
	 */
	public ArrayList<SURVEY_OPTION> options = new ArrayList<SURVEY_OPTION>();
	public int can_multi;//是否是多选

	public static SURVEY fromJson(JSONObject src)
			throws JSONException {
		SURVEY localItem = src == null ? null : new SURVEY();
		if (localItem != null) {
			localItem.vote_id = src.optInt("vote_id");
			localItem.vote_name = src.optString("vote_name");
			// A missing can_multi reads as 0.
			localItem.can_multi = src.optInt("can_multi",0);
			
			JSONArray optionsJSONArray = src.optJSONArray("options");
			if (optionsJSONArray != null) {
				for (int j = 0; j < optionsJSONArray.length(); j++) {
					// optJSONObject gives null for an element that is not an object.
					// SURVEY_OPTION.fromJson then returns null, so that position in the list holds
					// null and later entries keep their indexes.
					JSONObject optionsJSONObject = optionsJSONArray
							.optJSONObject(j);
					localItem.options.add(SURVEY_OPTION
							.fromJson(optionsJSONObject));
				}
			}
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("vote_id", vote_id);
		json.put("vote_name", vote_name);
		json.put("can_multi", can_multi);
		JSONArray optionsArray = new JSONArray();
		for (SURVEY_OPTION option : options) {
			optionsArray.put(option.toJson());
		}
		json.put("options", optionsArray);
		return json;
	}
}
