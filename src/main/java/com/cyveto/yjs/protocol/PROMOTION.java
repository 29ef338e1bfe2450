/*
 * A quantity and price pair with a preformatted price string, mapped to and from JSON under
 * number, price and format_price.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class PROMOTION extends Model{

	public int number;
	public float price;
	public String format_price;
	
	
	
	public static PROMOTION fromJson(JSONObject json) throws JSONException {
		PROMOTION localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new PROMOTION();
		localItem.number = json.optInt("number");
		// The double is narrowed to float and loses precision. An absent price reads as 0.
		localItem.price = (float) json.optDouble("price", 0);
		localItem.format_price = json.optString("format_price");

		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		localItem.put("number", number);
		// The float widens to double when written, so a price parsed as 19.9 goes out as about
		// 19.899999618530273.
		localItem.put("price", price);
		localItem.put("format_price", format_price);
		
		return localItem;
	}
	
	

}
