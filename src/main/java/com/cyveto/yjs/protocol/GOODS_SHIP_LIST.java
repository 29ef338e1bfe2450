/*
 * Holds one shipping option with its fee, formatted labels and the cart goods it covers,
 * convertible to and from JSON. fromJson builds each nested entry through GOODS_LIST.fromJson, and
 * toJson writes them back through GOODS_LIST.toJson, so both directions depend on that class's key
 * handling. It implements Serializable with a fixed serialVersionUID.
 */
package com.cyveto.yjs.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOODS_SHIP_LIST  implements Serializable{
	/**
	 * 可使用的配送方式
	 */
	private static final long serialVersionUID = 1L;
	public String shipping_name;
	public double shipping_fee;
	public String format_shipping_fee;
	public int goods_number;
	/**
	 * Starts empty and is never reassigned, so toJson can iterate it without a null check;
	 * fromJson only appends to it.
	 */
	public ArrayList<GOODS_LIST> cart_goods = new ArrayList<GOODS_LIST>();
	public String format_amount;
	public String format_shipping_name;

	public static GOODS_SHIP_LIST fromJson(JSONObject json) throws JSONException
	{
		GOODS_SHIP_LIST localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new GOODS_SHIP_LIST();
		localItem.shipping_name = json.optString("shipping_name");
		// A missing or non-numeric shipping_fee reads as 0.
		localItem.shipping_fee = json.optDouble("shipping_fee", 0);
		localItem.format_shipping_fee = json.optString("format_shipping_fee");
		localItem.goods_number = json.optInt("goods_number");
		localItem.format_amount = json.optString("format_amount");
		localItem.format_shipping_name = json.optString("format_shipping_name");
		// optJSONArray gives null when cart_goods is absent or not an array, and the list then
		// stays empty.
		JSONArray itemJSONArray = json.optJSONArray("cart_goods");
		if (itemJSONArray != null) {
			for (int i = 0; i < itemJSONArray.length(); i++) {
				// getJSONObject throws JSONException if an element is not an object, which aborts
				// the whole parse and returns no partial item.
				JSONObject subItemObject = itemJSONArray.getJSONObject(i);
				GOODS_LIST subItem = GOODS_LIST.fromJson(subItemObject);
				localItem.cart_goods.add(subItem);
			}
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject localItem = null;
		localItem = new JSONObject();
		// org.json drops a key whose value is null, so a null string field is left out of the
		// output rather than written as null.
		localItem.put("shipping_name", shipping_name);
		// Putting a double throws JSONException when the value is NaN or infinite.
		localItem.put("shipping_fee", shipping_fee);
		localItem.put("format_shipping_fee", format_shipping_fee);
		localItem.put("goods_number", goods_number);
		localItem.put("format_amount", format_amount);
		localItem.put("format_shipping_name", format_shipping_name);
		JSONArray itemJSONArray = new JSONArray();
		for (GOODS_LIST subItem : cart_goods) {
			itemJSONArray.put(subItem.toJson());
		}
		// cart_goods is always written, as [] when the list is empty.
		localItem.put("cart_goods", itemJSONArray);
		return localItem;
	}
}
