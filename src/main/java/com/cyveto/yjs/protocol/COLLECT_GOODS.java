/*
 * Parses one favourite from JSON; a null object gives null.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods item in the user's favourites; rec_id identifies the favourite when it is deleted.
 */
public class COLLECT_GOODS {
	public int rec_id;
	public int goods_id;
	public String name;
	public PHOTO img;
	public String show_price_format;
	public String market_price;

	public static COLLECT_GOODS fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		COLLECT_GOODS localItem = new COLLECT_GOODS();
		// optInt gives 0 when rec_id or goods_id is missing, so a missing id reads as 0.
		localItem.rec_id = jsonObject.optInt("rec_id");
		localItem.goods_id = jsonObject.optInt("goods_id");
		localItem.name = jsonObject.optString("name");
		localItem.img = PHOTO.fromJson(jsonObject.optJSONObject("img"));
		localItem.show_price_format = jsonObject.optString("show_price_format");
		// Both prices are kept as the server's strings, not as numbers.
		localItem.market_price = jsonObject.optString("market_price");
		return localItem;
	}
}
