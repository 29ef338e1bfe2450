/*
 * Holds one payment method of the checkout reply and turns it back into JSON. fromJson and toJson
 * carry the same six keys, so a parsed item written out again keeps them. isSelect is in neither,
 * so it lives only in the object and travels with it when the object is serialized.
 */
package com.cyveto.yjs.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment method. pay_fee is added to the total for cash on delivery; is_cod is "1" when the
 * method is cash on delivery. isSelect is the client's pick.
 */
public class PAYMENT implements Serializable {
	private static final long serialVersionUID = 1L;
	public String pay_id;
	public String pay_code;
	public String pay_name;
	public String pay_fee;
	public String pay_fee_text;
	public String is_cod;
	public boolean isSelect;

	/**
	 * A null object gives null. Absent keys read as "" through optString, never null, so callers
	 * can compare the strings without null checks.
	 */
	public static PAYMENT fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		PAYMENT localItem = new PAYMENT();
		localItem.pay_id = jsonObject.optString("pay_id");
		localItem.pay_code = jsonObject.optString("pay_code");
		localItem.pay_name = jsonObject.optString("pay_name");
		localItem.pay_fee = jsonObject.optString("pay_fee");
		localItem.pay_fee_text = jsonObject.optString("pay_fee_text");
		localItem.is_cod = jsonObject.optString("is_cod");
		return localItem;
	}

	/**
	 * Fields filled by fromJson are never null, so all six keys appear in the output.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("pay_id", pay_id);
		localItemObject.put("pay_code", pay_code);
		localItemObject.put("pay_name", pay_name);
		localItemObject.put("pay_fee", pay_fee);
		localItemObject.put("pay_fee_text", pay_fee_text);
		localItemObject.put("is_cod", is_cod);
		return localItemObject;
	}
}
