/*
 * Parses one cart line from JSON and writes it back with the same keys. The client sets liangti on
 * the parsed line, and toJson carries that value. Serializable, so a line can be held or passed
 * together with its attributes.
 */
package com.cyveto.yjs.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the cart. liangti (the chosen measurement) is set by the client at checkout;
 * is_showchima says the line needs one, chima whether it is a size pick (1) or body measures.
 */
public class GOODS_LIST implements Serializable {
	private static final long serialVersionUID = 1L;
	public String rec_id;
	public int goods_id;
	public String goods_name;
	public String goods_number;
	public String goods_price;
	public String formated_goods_price;
	public PHOTO img;
	public String goods_attr_id;
	public ArrayList<GOODS_ATTR> goods_attr = new ArrayList<GOODS_ATTR>();
	public int is_showchima;
	public int chima;
	public int liangti;
	public int size_type;
	public String body_value;

	public static GOODS_LIST fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		GOODS_LIST localItem = new GOODS_LIST();
		localItem.rec_id = jsonObject.optString("rec_id");
		localItem.goods_id = jsonObject.optInt("goods_id");
		localItem.goods_name = jsonObject.optString("goods_name");
		localItem.goods_number = jsonObject.optString("goods_number");
		localItem.goods_price = jsonObject.optString("goods_price");
		localItem.formated_goods_price = jsonObject.optString("formated_goods_price");
		localItem.img = PHOTO.fromJson(jsonObject.optJSONObject("img"));
		localItem.goods_attr_id = jsonObject.optString("goods_attr_id");
		JSONArray itemJSONArray = jsonObject.optJSONArray("goods_attr");
		if (itemJSONArray != null) {
			for (int i = 0; i < itemJSONArray.length(); i++) {
				// getJSONObject throws for an attribute that is not an object, which fails the
				// whole line.
				localItem.goods_attr.add(GOODS_ATTR.fromJson(itemJSONArray.getJSONObject(i)));
			}
		}
		localItem.is_showchima = jsonObject.optInt("is_showchima");
		localItem.chima = jsonObject.optInt("chima");
		localItem.liangti = jsonObject.optInt("liangti");
		localItem.size_type = jsonObject.optInt("size_type");
		localItem.body_value = jsonObject.optString("body_value");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("rec_id", rec_id);
		localItemObject.put("goods_id", goods_id);
		localItemObject.put("goods_name", goods_name);
		localItemObject.put("goods_number", goods_number);
		localItemObject.put("goods_price", goods_price);
		localItemObject.put("formated_goods_price", formated_goods_price);
		// img is written only when present, since calling toJson on a null img would throw; a line
		// without a picture simply has no img key.
		if (img != null) {
			localItemObject.put("img", img.toJson());
		}
		localItemObject.put("goods_attr_id", goods_attr_id);
		// goods_attr is always written, as an empty array when the line has no attributes.
		JSONArray itemJSONArray = new JSONArray();
		for (GOODS_ATTR attr : goods_attr) {
			itemJSONArray.put(attr.toJson());
		}
		localItemObject.put("goods_attr", itemJSONArray);
		localItemObject.put("is_showchima", is_showchima);
		localItemObject.put("chima", chima);
		// liangti goes back with the line, so a measurement the client set reaches whatever reads
		// this JSON.
		localItemObject.put("liangti", liangti);
		localItemObject.put("size_type", size_type);
		// A null body_value is dropped by JSONObject.put, so the key is then absent.
		localItemObject.put("body_value", body_value);
		return localItemObject;
	}
}
