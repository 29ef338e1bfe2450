/*
 * Parses the four order counts and writes them back under the same keys.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's order counts per order state, keyed as the order list types.
 */
public class ORDER_NUM {
	public int unconfirmed;
	public int await_ship;
	public int shipped;
	public int finished;

	public static ORDER_NUM fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		ORDER_NUM localItem = new ORDER_NUM();
		// Each count reads as 0 when its key is missing or not a number, so every state has a
		// count after parsing.
		localItem.unconfirmed = jsonObject.optInt("unconfirmed");
		localItem.await_ship = jsonObject.optInt("await_ship");
		localItem.shipped = jsonObject.optInt("shipped");
		localItem.finished = jsonObject.optInt("finished");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("unconfirmed", unconfirmed);
		localItemObject.put("await_ship", await_ship);
		localItemObject.put("shipped", shipped);
		localItemObject.put("finished", finished);
		return localItemObject;
	}
}
