/*
 * Holds an order's price breakdown, with each amount as a number paired with a formatted string,
 * read from and written to JSON under the same keys.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BALANCE_PRICE {
	public double				amount;
	public String				format_amount;
	public double				goods_price;
	public String				format_goods_price;
	public double				shipping_fee;
	public String				format_shipping_fee;
	public double				prefer_fee;
	public String				format_prefer_fee;
	
	public static BALANCE_PRICE fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		BALANCE_PRICE item = new BALANCE_PRICE();
		
		// A missing or non-numeric amount reads as 0.
		item.amount = jsonObject.optDouble("amount", 0);
		// Formatted strings are stored as received, not derived from the numbers; a missing one
		// becomes an empty string.
		item.format_amount = jsonObject.optString("format_amount");
		item.goods_price = jsonObject.optDouble("goods_price", 0);
		item.format_goods_price = jsonObject.optString("format_goods_price");
		item.shipping_fee = jsonObject.optDouble("shipping_fee", 0);
		item.format_shipping_fee = jsonObject.optString("format_shipping_fee");
		item.prefer_fee = jsonObject.optDouble("prefer_fee", 0);
		item.format_prefer_fee = jsonObject.optString("format_prefer_fee");
		

		return item;
	}

	/**
	 * JSONObject.put rejects NaN and infinite doubles with a JSONException, so a non-finite amount
	 * makes this method throw.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();

		item.put("amount", amount);
		item.put("format_amount", format_amount);
		item.put("goods_price", goods_price);
		item.put("format_goods_price", format_goods_price);
		item.put("shipping_fee", shipping_fee);
		item.put("format_shipping_fee", format_shipping_fee);
		item.put("prefer_fee", prefer_fee);
		item.put("format_prefer_fee", format_prefer_fee);

		return item;
	}
}
