/*
 * A minimum and maximum price as ints, both @Column fields, mapped to and from the JSON keys
 * price_min and price_max.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRICE_RANGE extends Model{

	@Column(name = "price_min")
	public int price_min;
	@Column(name = "price_max")
	public int price_max;
	
	
	
	public static PRICE_RANGE fromJson(JSONObject json) throws JSONException {
		PRICE_RANGE localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new PRICE_RANGE();
		// Missing bounds read as 0, and the values are stored as given with no ordering enforced
		// between them. A fractional value is truncated, so a price_max of 99.9 reads as 99.
		localItem.price_min = json.optInt("price_min");
		localItem.price_max = json.optInt("price_max");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		JSONArray itemJSONArray  = new JSONArray();
		localItem.put("price_min", price_min );
		localItem.put("price_max", price_max);
		return localItem;
	}
	
	

}
