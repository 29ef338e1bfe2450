/*
 * Holds one option of an attribute: id, name, stock and a price kept as text, read and written
 * under the same keys.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ATTRIBUTE_VALUE
{
	public int					id;
	public String				name;
	public int					stock;
	public String				price;
	
	public static ATTRIBUTE_VALUE fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		ATTRIBUTE_VALUE item = new ATTRIBUTE_VALUE();
		
		// optInt gives 0 for a missing or non-numeric id or stock, and a null object gives null.
		item.id = jsonObject.optInt("id");
		item.name = jsonObject.optString("name");
		item.stock = jsonObject.optInt("stock");
		item.price = jsonObject.optString("price");
		
		return item;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();

		item.put("id", id);
		item.put("name", name);
		item.put("stock", stock);
		item.put("price", price);

		return item;
	}
	
}
