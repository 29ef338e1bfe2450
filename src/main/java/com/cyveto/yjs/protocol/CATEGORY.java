/*
 * Parses a category tree. Each child goes through the same method, so the nesting is as deep as
 * the JSON.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods category with its sub-categories.
 */
public class CATEGORY {
	public String id;
	public String name;
	public ArrayList<CATEGORY> children = new ArrayList<CATEGORY>();

	public static CATEGORY fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		CATEGORY localItem = new CATEGORY();
		localItem.id = jsonObject.optString("id");
		localItem.name = jsonObject.optString("name");
		JSONArray itemJSONArray = jsonObject.optJSONArray("children");
		if (itemJSONArray != null) {
			for (int i = 0; i < itemJSONArray.length(); i++) {
				// getJSONObject throws on a child that is not an object, which fails the whole
				// tree, not just that branch.
				localItem.children.add(CATEGORY.fromJson(itemJSONArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
