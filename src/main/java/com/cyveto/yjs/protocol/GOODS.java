/*
 * Parses a goods detail reply into one object. Plain fields are read with the opt getters and
 * shop_info through SHOP_INFO.fromJson. The four lists (cuxiao, pictures, specification,
 * properties) are parsed through their own types. The lists are created with the object and filled
 * in place, so a missing array leaves its list empty.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail of one goods item. The lists are never null, so a screen can bind an empty GOODS
 * before the first load. collected is set by the client after a favourite is added or removed.
 */
public class GOODS {
	public int id;
	public String goods_name;
	public String goods_number;
	public String show_price_format;
	public String market_price;
	public String cuxiao_zhekou_price;
	public ArrayList<String> cuxiao = new ArrayList<String>();
	public String promote_start_date;
	public String promote_end_date;
	public int is_on_sale;
	public int is_sale;
	public String deliverydate_format;
	public int collected;
	public int is_360gallery;
	public ArrayList<PHOTO> pictures = new ArrayList<PHOTO>();
	public String goodbrand_id;
	public String goodbrand_name;
	public String xiangou_html;
	public String norms_name;
	public String norms_value;
	public int commentnum;
	public double comment_rank;
	public int commentnum_high;
	public int commentnum_general;
	public int commentnum_low;
	public SHOP_INFO shop_info;
	public ArrayList<ATTRIBUTE_BUY> specification = new ArrayList<ATTRIBUTE_BUY>();
	public ArrayList<GOODS_ATTR> properties = new ArrayList<GOODS_ATTR>();

	public static GOODS fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		GOODS localItem = new GOODS();
		localItem.id = jsonObject.optInt("id");
		localItem.goods_name = jsonObject.optString("goods_name");
		localItem.goods_number = jsonObject.optString("goods_number");
		localItem.show_price_format = jsonObject.optString("show_price_format");
		localItem.market_price = jsonObject.optString("market_price");
		localItem.cuxiao_zhekou_price = jsonObject.optString("cuxiao_zhekou_price");
		JSONArray itemJSONArray = jsonObject.optJSONArray("cuxiao");
		// The null check sits in the loop condition, so a missing cuxiao array runs no iterations.
		// optString turns non-string elements into text.
		for (int i = 0; itemJSONArray != null && i < itemJSONArray.length(); i++) {
			localItem.cuxiao.add(itemJSONArray.optString(i));
		}
		localItem.promote_start_date = jsonObject.optString("promote_start_date");
		localItem.promote_end_date = jsonObject.optString("promote_end_date");
		localItem.is_on_sale = jsonObject.optInt("is_on_sale");
		localItem.is_sale = jsonObject.optInt("is_sale");
		localItem.deliverydate_format = jsonObject.optString("deliverydate_format");
		localItem.collected = jsonObject.optInt("collected");
		localItem.is_360gallery = jsonObject.optInt("is_360gallery");
		itemJSONArray = jsonObject.optJSONArray("pictures");
		for (int i = 0; itemJSONArray != null && i < itemJSONArray.length(); i++) {
			// getJSONObject throws for a picture that is not an object, and that fails the whole
			// parse. The same holds for specification and properties below.
			localItem.pictures.add(PHOTO.fromJson(itemJSONArray.getJSONObject(i)));
		}
		localItem.goodbrand_id = jsonObject.optString("goodbrand_id");
		localItem.goodbrand_name = jsonObject.optString("goodbrand_name");
		localItem.xiangou_html = jsonObject.optString("xiangou_html");
		localItem.norms_name = jsonObject.optString("norms_name");
		localItem.norms_value = jsonObject.optString("norms_value");
		localItem.commentnum = jsonObject.optInt("commentnum");
		// optDouble without a fallback gives NaN for a missing rank; the explicit 0 keeps the
		// average a plain number. Example: a reply with no comment_rank key gives 0.0.
		localItem.comment_rank = jsonObject.optDouble("comment_rank", 0);
		// The three counts are read separately; nothing here relates them to commentnum.
		localItem.commentnum_high = jsonObject.optInt("commentnum_high");
		localItem.commentnum_general = jsonObject.optInt("commentnum_general");
		localItem.commentnum_low = jsonObject.optInt("commentnum_low");
		// shop_info is whatever SHOP_INFO.fromJson returns for the object, or for null when the
		// key is missing.
		localItem.shop_info = SHOP_INFO.fromJson(jsonObject.optJSONObject("shop_info"));
		itemJSONArray = jsonObject.optJSONArray("specification");
		for (int i = 0; itemJSONArray != null && i < itemJSONArray.length(); i++) {
			localItem.specification.add(ATTRIBUTE_BUY.fromJson(itemJSONArray.getJSONObject(i)));
		}
		itemJSONArray = jsonObject.optJSONArray("properties");
		for (int i = 0; itemJSONArray != null && i < itemJSONArray.length(); i++) {
			localItem.properties.add(GOODS_ATTR.fromJson(itemJSONArray.getJSONObject(i)));
		}
		return localItem;
	}
}
