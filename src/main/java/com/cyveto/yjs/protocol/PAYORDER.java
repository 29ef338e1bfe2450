/*
 * One payment order: amounts as strings, consignee contact details, an ORDER_INFO summary and a
 * list of GOODORDER entries. fromJson fills the scalar fields, then hands order_info to
 * ORDER_INFO.fromJson and each orderlist element to GOODORDER.fromJson. toJson writes them back
 * under the same keys through those classes' toJson methods. Amounts stay strings, so no
 * arithmetic or rounding happens here.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAYORDER{
	
	/**
	 * 订单
	 */
	public String id;
	public String shipping_fee;
	public String integral_money;;
	public String bonus;
	public String order_amount;
	public String consignee;
	public String address;
	public String mobile;
	public ORDER_INFO order_info;
	/**
	 * Never null; it stays empty when orderlist is absent or not an array.
	 */
	public ArrayList<GOODORDER> orderlist = new ArrayList<GOODORDER>();

	
	public static PAYORDER fromJson(JSONObject json) throws JSONException {
		PAYORDER localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new PAYORDER();
		localItem.id = json.optString("id");
		// The money fields are copied as the strings sent, with no numeric parsing or validation.
		localItem.shipping_fee = json.optString("shipping_fee");
		localItem.integral_money = json.optString("integral_money");
		localItem.bonus = json.optString("bonus");
		localItem.order_amount = json.optString("order_amount");
		localItem.consignee = json.optString("consignee");
		localItem.address = json.optString("address");
		localItem.mobile = json.optString("mobile");
		// optJSONObject passes null to ORDER_INFO.fromJson when order_info is absent or not an
		// object.
		localItem.order_info = ORDER_INFO.fromJson(json.optJSONObject("order_info"));
		JSONArray subItemArray = json.optJSONArray("orderlist");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				// A non-object element throws JSONException and the whole parse fails.
				JSONObject subItemObject = subItemArray.getJSONObject(i);
				GOODORDER subItem = GOODORDER.fromJson(subItemObject);
				localItem.orderlist.add(subItem);
			}
		}
		return localItem;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		localItem.put("id", id);
		localItem.put("shipping_fee", shipping_fee);
		localItem.put("integral_money", integral_money);
		localItem.put("bonus", bonus);
		localItem.put("order_amount", order_amount);
		localItem.put("consignee", consignee);
		localItem.put("address", address);
		localItem.put("mobile", mobile);
		// Skipped when null, since calling toJson on null would throw NullPointerException.
		if (order_info != null)
			localItem.put("order_info", order_info.toJson());
		JSONArray itemJSONArray = new JSONArray();
		// Each element must be non-null; a null entry added to the public list would throw
		// NullPointerException at subItem.toJson().
		for (int i = 0; i < orderlist.size(); i++) {
			GOODORDER subItem = orderlist.get(i);
			itemJSONArray.put(subItem.toJson());
		}
		localItem.put("orderlist", itemJSONArray);
		return localItem;
	}

}
