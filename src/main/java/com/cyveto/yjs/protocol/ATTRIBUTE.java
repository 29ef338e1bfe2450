/*
 * Holds a product attribute whose attr_values JSON array mixes plain strings and nested
 * attributes. These are split into attr_values and attr_child on read and merged back into one
 * array on write.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATTRIBUTE
{
	public int					attr_id;
	public String				attr_name;
	public String				attr_value_select;
	public ArrayList<String>	attr_values	= new ArrayList<String>();
	public ArrayList<ATTRIBUTE>	attr_child = new ArrayList<ATTRIBUTE>();

	public static ATTRIBUTE fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		ATTRIBUTE item = new ATTRIBUTE();
		
		item.attr_id = jsonObject.optInt("attr_id");
		item.attr_name = jsonObject.optString("attr_name");
		item.attr_value_select = jsonObject.optString("attr_value_select");
		// Each element is checked as an object first, so ["red", {"attr_id": 2}] gives attr_values
		// ["red"] and one child, built recursively by this same method. Without the key, both
		// lists stay empty.
		JSONArray jsonArray = jsonObject.optJSONArray("attr_values");
		if (jsonArray != null)
		{
			for (int i = 0; i < jsonArray.length(); ++i)
			{
				String str = jsonArray.optString(i);
				
				JSONObject object = jsonArray.optJSONObject(i);
				
				if(object != null)
				{
					ATTRIBUTE sub = fromJson(object);
					item.attr_child.add(sub);
				}
				else if(str != null)
				{
					item.attr_values.add(str);
				}				
			}
		}
		
		return item;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();
		JSONArray itemArray = new JSONArray();

		item.put("attr_id", attr_id);
		item.put("attr_name", attr_name);
		item.put("attr_value_select", attr_value_select);

		// With both lists empty, no attr_values key is written. Strings are written first, so
		// ["red", {…}, "blue"] comes back as ["red", "blue", {…}].
		if (attr_values.size() > 0)
		{
			itemArray = new JSONArray();

			for (String sub : attr_values)
			{
				itemArray.put(sub);
			}
			item.put("attr_values", itemArray);
		}
		// Children are added to the same "attr_values" array, after the strings; fromJson splits
		// it by element type.
		if (attr_child.size() > 0)
		{
			for (ATTRIBUTE sub : attr_child)
			{
				itemArray.put(sub.toJson());
			}
			item.put("attr_values", itemArray);
		}
		return item;
	}

}
