/*
 * Parses and writes a category tree. Each node carries an id, name, thumbnail and description, and
 * its children sit in su_cat_id as further nodes, so fromJson and toJson recurse once per level
 * until a node has no children. The select flag is local state and never enters or leaves the
 * JSON.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CATEGORY_DESIGNER {

	public int id;
	public String name;
	public String photo_thumb;
	public String cat_desc;
	public ArrayList<CATEGORY_DESIGNER> su_cat_id;
	/**
	 * Starts false in the constructor; neither fromJson nor toJson touches it.
	 */
	public boolean select;
	
	public CATEGORY_DESIGNER(){
		su_cat_id = new ArrayList<CATEGORY_DESIGNER>();
		select=false;
	}

	public static CATEGORY_DESIGNER fromJson(JSONObject itemObject) throws JSONException {
		CATEGORY_DESIGNER localItem = null;
		if (itemObject != null) {
			localItem = new CATEGORY_DESIGNER();

			localItem.id = itemObject.optInt("id");
			localItem.name = itemObject.optString("name");
			localItem.photo_thumb = itemObject.optString("photo_thumb");
			localItem.cat_desc = itemObject.optString("cat_desc");
			JSONArray jsonArray = itemObject.optJSONArray("su_cat_id");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// getJSONObject throws JSONException if an element is not an object, which
					// aborts the whole parse, unlike the opt calls above that fall back to
					// defaults.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CATEGORY_DESIGNER child = CATEGORY_DESIGNER.fromJson(jsonObject);
					localItem.su_cat_id.add(child);
				}
			}
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray itemJSONArray = new JSONArray();
		localItemObject.put("id", id);
		localItemObject.put("name", name);
		localItemObject.put("photo_thumb", photo_thumb);
		localItemObject.put("cat_desc", cat_desc);
		for (int i = 0; i < su_cat_id.size(); i++) {
			CATEGORY_DESIGNER itemData = su_cat_id.get(i);
			JSONObject itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		// The array is always written, empty for a leaf, so a round trip keeps the key present.
		localItemObject.put("su_cat_id", itemJSONArray);
		return localItemObject;
	}
}
