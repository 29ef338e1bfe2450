/*
 * One goods line of an order: quantity and price strings, a PHOTO image, the details held in the
 * nested MADE class, and two lists of raw JSON objects. fromJson passes img to PHOTO.fromJson and
 * order_goods_made to MADE.fromJson, and keeps xijie and body_value entries as JSONObject without
 * converting them; toJson mirrors this. As a Model under table ORDER_GOODS_LIST, only six fields
 * have @Column names and the rest carry no column annotation.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ORDER_GOODS_LIST")
public class ORDER_GOODS_LIST extends Model{
	@Column(name = "goods_number")
	public String goods_number;
	@Column(name = "goods_id")
	public int goods_id;
	@Column(name = "name")
	public String name;
	@Column(name = "img")
	public PHOTO img;
	@Column(name = "formated_shop_price")
	public String formated_shop_price;
	@Column(name = "subtotal")
	public String subtotal;;
	public String goods_attr;
	public int comment_id;
	public String goods_sn;
	public String shop_price;//原价
	public String product_id;
	public int use_back_goods_number;
	public int rec_id ;
	public MADE order_goods_made;
	public int usable_comment ;
	/**
	 * Both lists hold the server's JSONObject instances directly. toJson puts those same instances
	 * into its output arrays, so a change made through the output also shows in this item's
	 * entries.
	 */
	public ArrayList<JSONObject> xijie = new ArrayList<JSONObject>();
	public ArrayList<JSONObject> body_value = new ArrayList<JSONObject>();

	/**
	 * Details read from the order_goods_made object. Null input gives null; missing ints read as 0
	 * and missing strings as empty.
	 */
	public static class MADE{
		public int measure;
		public int size_type;
		public int fast;
		public String front_img;
		public String back_img;
		public String size_require;
		public String made_name;
		/**
		 * A single string here, unlike the outer class's body_value, which is a list of objects.
		 */
		public String body_value;

		public static MADE fromJson(JSONObject json) throws JSONException {
			MADE value = null;
			if (json == null) {
				return value;
			}
			value = new MADE();
			value.measure = json.optInt("measure");
			value.size_type = json.optInt("size_type");
			value.fast = json.optInt("fast");
			value.front_img = json.optString("front_img");
			value.back_img = json.optString("back_img");
			value.size_require = json.optString("size_require");
			value.made_name = json.optString("made_name");
			value.body_value = json.optString("body_value");
			return value;
		}

		public JSONObject toJson() throws JSONException {
			JSONObject value = null;
			value = new JSONObject();
			value.put("measure", measure);
			value.put("size_type", size_type);
			value.put("fast", fast);
			value.put("front_img", front_img);
			value.put("back_img", back_img);
			value.put("size_require", size_require);
			value.put("made_name", made_name);
			value.put("body_value", body_value);
			return value;
		}
	}


	public static ORDER_GOODS_LIST fromJson(JSONObject json) throws JSONException {
		ORDER_GOODS_LIST localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new ORDER_GOODS_LIST();
		localItem.goods_number = json.optString("goods_number");
		localItem.goods_id  = json.optInt("goods_id");
		localItem.name = json.optString("name");
		// optJSONObject returns null for an absent or non-object img, and PHOTO.fromJson passes
		// that through as null.
		localItem.img = PHOTO.fromJson(json.optJSONObject("img"));
				localItem.formated_shop_price = json.optString("formated_shop_price");
		localItem.subtotal = json.optString("subtotal");
		localItem.goods_attr = json.optString("goods_attr");
		// The explicit 0 defaults for comment_id and use_back_goods_number are the same as
		// optInt's own default.
		localItem.comment_id = json.optInt("comment_id",0);
		localItem.goods_sn = json.optString("goods_sn");
		localItem.shop_price = json.optString("shop_price");
		localItem.product_id = json.optString("product_id");
		localItem.use_back_goods_number = json.optInt("use_back_goods_number",0);
		localItem.rec_id = json.optInt("rec_id");
		// Stays null when the key is absent, so callers must null-check order_goods_made before
		// using it.
		localItem.order_goods_made = MADE.fromJson(json.optJSONObject("order_goods_made"));
		localItem.usable_comment = json.optInt("usable_comment");
		JSONArray xijieA = json.optJSONArray("xijie");
		if (xijieA != null) {
			for (int i = 0; i < xijieA.length(); i++){
				// getJSONObject throws JSONException for any non-object element, failing the whole
				// parse rather than skipping that element.
				localItem.xijie.add(xijieA.getJSONObject(i));
			}
		}
		JSONArray body_valueA = json.optJSONArray("body_value");
		if (body_valueA != null) {
			for (int i = 0; i < body_valueA.length(); i++){
				localItem.body_value.add(body_valueA.getJSONObject(i));
			}
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		localItem.put("goods_number", goods_number);
		localItem.put("goods_id", goods_id);
		localItem.put("name", name);
		// img and order_goods_made are null-checked because calling toJson on null would throw;
		// when they are null the key is simply not written.
		if (img != null)
		localItem.put("img", img.toJson());
		localItem.put("formated_shop_price", formated_shop_price);
		localItem.put("subtotal", subtotal);
		localItem.put("goods_attr", goods_attr);
		localItem.put("comment_id", comment_id);
		localItem.put("goods_sn", goods_sn);
		localItem.put("shop_price", shop_price);
		localItem.put("product_id", product_id);
		localItem.put("use_back_goods_number", use_back_goods_number);
		localItem.put("rec_id", rec_id);
		if (order_goods_made != null)
		localItem.put("order_goods_made", order_goods_made.toJson());
		localItem.put("usable_comment", usable_comment);

		// For example, xijie with two objects yields "xijie":[{...},{...}], and an empty list
		// still writes "xijie":[].
		JSONArray array = new JSONArray();
		for (int i = 0; i < xijie.size();i++){
			array.put(xijie.get(i));
		}
		localItem.put("xijie",array);

		// A fresh array is needed here; reusing the first one would append the body_value entries
		// to the xijie output.
		array = new JSONArray();
		for (int i = 0; i < body_value.size();i++){
			array.put(body_value.get(i));
		}
		localItem.put("body_value",array);
		return localItem;
	}
}
