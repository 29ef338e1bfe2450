/*
 * Holds a brand's id, name and letter, read from and written to JSON under the same keys, plus an
 * isIndex flag.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class BRANDSLETTERINDEX extends Model
{	
	public String			   	brand_letter;
	
	public String			   	brand_name;
	
	public String			   	brand_id;
	
	/**
	 * isIndex is neither read by fromJson nor written by toJson, so every parsed item starts with
	 * it set to false.
	 */
	public boolean 				isIndex = false;
	public static BRANDSLETTERINDEX fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		BRANDSLETTERINDEX item = new BRANDSLETTERINDEX();
		
		item.brand_letter = jsonObject.optString("brand_letter");
		item.brand_name = jsonObject.optString("brand_name");
		item.brand_id = jsonObject.optString("brand_id");
	
		return item;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();

		item.put("brand_letter", brand_letter);
		item.put("brand_name", brand_name);
		item.put("brand_id", brand_id);
		
		return item;
	}

}
