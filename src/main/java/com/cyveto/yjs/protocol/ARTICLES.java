/*
 * Holds one article category read from JSON with opt getters, so absent keys give 0 or an empty
 * string instead of an exception; a null object gives null.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ARTICLES {
	public int			        cat_id;
	public String			    cat_name_app;
	public String				logo;
	public String				cat_desc;
	
	public static ARTICLES fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		ARTICLES item = new ARTICLES();
		
		item.cat_id = jsonObject.optInt("cat_id");
		item.cat_name_app = jsonObject.optString("cat_name_app");
		item.logo = jsonObject.optString("logo");
		item.cat_desc = jsonObject.optString("cat_desc");
		
	
		return item;
	}
	

}
