/*
 * Parses one shipping method of the checkout reply and writes it back under the same four keys, so
 * a round trip keeps them. Absent keys read as "" rather than null. support_cod stays the string
 * the server sent, so a check against "0" compares strings, not numbers.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shipping method; support_cod is "0" when it takes no cash on delivery.
 */
public class SHIPPING {
	public String shipping_id;
	public String shipping_name;
	public String format_shipping_fee;
	public String support_cod;

	public static SHIPPING fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		SHIPPING localItem = new SHIPPING();
		localItem.shipping_id = jsonObject.optString("shipping_id");
		localItem.shipping_name = jsonObject.optString("shipping_name");
		localItem.format_shipping_fee = jsonObject.optString("format_shipping_fee");
		localItem.support_cod = jsonObject.optString("support_cod");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("shipping_id", shipping_id);
		localItemObject.put("shipping_name", shipping_name);
		localItemObject.put("format_shipping_fee", format_shipping_fee);
		localItemObject.put("support_cod", support_cod);
		return localItemObject;
	}
}
