/*
 * Maps a category record, an id, a name and a list of ATTRIBUTE entries, between JSON and a
 * Serializable Java object. fromJson and toJson use the same keys, so a parsed object can be
 * written back out.
 */
package com.cyveto.yjs.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CATEGORY_ATTRIBUTE implements Serializable{

	public int cat_id;
	public String cat_name;
	public ArrayList<ATTRIBUTE> cat_attr_list;
	
	private static final long serialVersionUID = 1L;
	public CATEGORY_ATTRIBUTE(){
		// The list starts empty so that fromJson can append to it and toJson can loop over it
		// without a null check.
		cat_attr_list = new ArrayList<ATTRIBUTE>();
	}
	
	public static CATEGORY_ATTRIBUTE fromJson(JSONObject itemObject) throws JSONException {
		CATEGORY_ATTRIBUTE localItem = null;
		if (itemObject != null) {
			localItem = new CATEGORY_ATTRIBUTE();

			localItem.cat_id = itemObject.optInt("cat_id");
			localItem.cat_name = itemObject.optString("cat_name");
			JSONArray attrJSONArray = itemObject.optJSONArray("cat_attr_list");
			// A missing or non-array "cat_attr_list" leaves the list empty. An element that is not
			// an object is passed to ATTRIBUTE.fromJson as null.
			for (int i = 0; attrJSONArray != null && i < attrJSONArray.length(); i++) {
				JSONObject object = attrJSONArray.optJSONObject(i);
				ATTRIBUTE attribute = ATTRIBUTE.fromJson(object);
				localItem.cat_attr_list.add(attribute);
			}
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("cat_id", cat_id);
        // A null cat_name drops the key, because org.json removes a mapping when it is given null.
        localItemObject.put("cat_name", cat_name);
        JSONArray itemJSONArray = new JSONArray();
        for (ATTRIBUTE value : cat_attr_list) {
            JSONObject itemJSONObject = value.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("cat_attr_list", itemJSONArray);

        return localItemObject;
    }
}
