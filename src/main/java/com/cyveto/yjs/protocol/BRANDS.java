/*
 * Holds a brand's id, name and url, read from and written to JSON under the same keys.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class BRANDS extends Model
{	
	public String			        url;	
	
	public String			   		brand_name;
	
	public String			   		brand_id;

	public static BRANDS fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		BRANDS item = new BRANDS();
		
		item.url = jsonObject.optString("url");
		item.brand_name = jsonObject.optString("brand_name");
		item.brand_id = jsonObject.optString("brand_id");
	
		return item;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();

		item.put("url", url);
		item.put("brand_name", brand_name);
		item.put("brand_id", brand_id);
		
		return item;
	}

}
