/*
 * Holds a purchasable attribute and its list of ATTRIBUTE_VALUE options, converting both to and
 * from JSON.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATTRIBUTE_BUY
{
	public int							attr_id;
	public String						attr_name;
	public ArrayList<ATTRIBUTE_VALUE>	attr_values	= new ArrayList<ATTRIBUTE_VALUE>();
	
	public static ATTRIBUTE_BUY fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		ATTRIBUTE_BUY item = new ATTRIBUTE_BUY();
		
		item.attr_id = jsonObject.optInt("attr_id");
		item.attr_name = jsonObject.optString("attr_name");
		
		JSONArray jsonArray = jsonObject.optJSONArray("attr_values");
		if (jsonArray != null)
		{
			for (int i = 0; i < jsonArray.length(); ++i)
			{
				// getJSONObject throws JSONException for any element that is not an object, so one
				// such element fails the whole parse.
				ATTRIBUTE_VALUE attr_value = ATTRIBUTE_VALUE.fromJson(jsonArray.getJSONObject(i));
				item.attr_values.add(attr_value);
			}
		}

		
		return item;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();

		item.put("attr_id", attr_id);
		item.put("attr_name", attr_name);
		
		JSONArray itemArray = new JSONArray();
		
		for (ATTRIBUTE_VALUE sub : attr_values)
		{
			itemArray.put(sub.toJson());
		}
		// The attr_values key is always written, as an empty array when there are no options.
		item.put("attr_values", itemArray);

		return item;
	}

}
