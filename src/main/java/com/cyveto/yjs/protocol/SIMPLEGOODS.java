/*
 * Reads one goods item of a list reply, with its picture, and never writes it back. goods_id is 0
 * when absent. The prices and the discount stay the strings the server sent, so no arithmetic is
 * done on them here, and a missing promotion reads as "".
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods item in a list. cuxiao_zhekou_price is the promotion discount (0-10, "" for none) and
 * promote_end_date the end of the promotion.
 */
public class SIMPLEGOODS {
	public int goods_id;
	public String name;
	public PHOTO img;
	public String show_price_format;
	public String market_price;
	public String cuxiao_zhekou_price;
	public String promote_end_date;

	public static SIMPLEGOODS fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		SIMPLEGOODS localItem = new SIMPLEGOODS();
		localItem.goods_id = jsonObject.optInt("goods_id");
		localItem.name = jsonObject.optString("name");
		localItem.img = PHOTO.fromJson(jsonObject.optJSONObject("img"));
		localItem.show_price_format = jsonObject.optString("show_price_format");
		localItem.market_price = jsonObject.optString("market_price");
		localItem.cuxiao_zhekou_price = jsonObject.optString("cuxiao_zhekou_price");
		localItem.promote_end_date = jsonObject.optString("promote_end_date");
		return localItem;
	}
}
