/*
 * A brand id and logo that extends the ActiveAndroid Model. Its two @Column fields name the
 * columns brand_id and brand_logo, and fromJson and toJson map the same two keys.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HOMEBRAND extends Model{

	@Column(name = "brand_id")
	public int brand_id;
	@Column(name = "brand_logo")
	public String brand_logo;
	
	
	public static HOMEBRAND fromJson(JSONObject json) throws JSONException {
		HOMEBRAND localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new HOMEBRAND();
		
		// A missing or non-numeric brand_id reads as 0, which cannot be told apart from a real id
		// of 0.
		localItem.brand_id = json.optInt("brand_id");
		localItem.brand_logo = json.optString("brand_logo");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		JSONArray itemJSONArray = new JSONArray();
		localItem.put("brand_id", brand_id);
		localItem.put("brand_logo", brand_logo);
		return localItem;
	}


}
