/*
 * Reads an attribute group and its ATTRIBUTE list from JSON and writes it back under the same
 * keys, so a group can go through toJson and then fromJson again.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attribute group: id, name, count and its list of ATTRIBUTE entries.
 */
public class ATTRIBUTE_GROUP {
	public int					group_id;
	public String				group_name;
	public int 					count;
	public ArrayList<ATTRIBUTE>	group_attr_list	= new ArrayList<ATTRIBUTE>();
	
	public static ATTRIBUTE_GROUP fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		ATTRIBUTE_GROUP item = new ATTRIBUTE_GROUP();
		
		// Missing numbers read as 0 and a missing name as an empty string.
		item.group_id = jsonObject.optInt("group_id");
		item.group_name = jsonObject.optString("group_name");
		item.count = jsonObject.optInt("count");
		// A missing group_attr_list leaves the list empty. The list is created with the object, so
		// it is never null.
		JSONArray jsonArray = jsonObject.optJSONArray("group_attr_list");
		if (jsonArray != null)
		{
			for (int i = 0; i < jsonArray.length(); ++i)
			{
				// getJSONObject throws if an element is not an object, which fails the whole
				// group.
				ATTRIBUTE attr_item = ATTRIBUTE.fromJson(jsonArray.getJSONObject(i));
				item.group_attr_list.add(attr_item);
			}
		}

		
		return item;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();
		
		item.put("group_id", group_id);
		// A null group_name leaves the key out, because JSONObject.put drops null values.
		item.put("group_name", group_name);
		item.put("count", count);
		
		// group_attr_list is always written, as an empty array when the group has no attributes.
		JSONArray itemArray = new JSONArray();
		
		for (ATTRIBUTE attr : group_attr_list)
		{
			itemArray.put(attr.toJson());
		}
		item.put("group_attr_list", itemArray);

		return item;
	}


}
