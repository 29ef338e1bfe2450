/*
 * Reads the status part of a reply. Absent numbers read as 0 through optInt, so a reply with no
 * succeed counts as failed, and one with no error_code has code 0, not -100.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "status" envelope of every reply: succeed is 1 on success; error_code -100 means the
 * session is not valid.
 */
public class STATUS {
	public int succeed;
	public int error_code;
	public String error_desc;

	public static STATUS fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		STATUS localItem = new STATUS();
		localItem.succeed = jsonObject.optInt("succeed");
		localItem.error_code = jsonObject.optInt("error_code");
		localItem.error_desc = jsonObject.optString("error_desc");
		return localItem;
	}
}
