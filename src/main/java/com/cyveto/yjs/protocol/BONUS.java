/*
 * Parses one bonus from its JSON object; a null object gives null.
 */
package com.cyveto.yjs.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A red packet or coupon offered at checkout. isCheck and isBonusSn are kept by the client only:
 * the user's pick, and whether it came from a typed code.
 */
public class BONUS implements Serializable {
	private static final long serialVersionUID = 1L;
	public String bonus_id;
	public String name;
	public String type_money;
	public String use_range;
	public String use_end_date_formated;
	public boolean isCheck;
	public boolean isBonusSn;

	public static BONUS fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		BONUS localItem = new BONUS();
		// Every value is read as a string, including bonus_id and type_money. isCheck and
		// isBonusSn are not read, so both start false on a fresh parse.
		localItem.bonus_id = jsonObject.optString("bonus_id");
		localItem.name = jsonObject.optString("name");
		localItem.type_money = jsonObject.optString("type_money");
		localItem.use_range = jsonObject.optString("use_range");
		localItem.use_end_date_formated = jsonObject.optString("use_end_date_formated");
		return localItem;
	}
}
