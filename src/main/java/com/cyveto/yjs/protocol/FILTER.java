/*
 * Describes a product search filter that is both a persisted ActiveAndroid row and a JSON payload.
 * fromJson and toJson use the same keys, including a nested PRICE_RANGE object and a list of
 * FILTERATTRIBUTE pairs, so a filter can be read from a response, changed and sent back. Only the
 * fields marked @Column are stored in the FILTER table; the rest live only in memory and in JSON.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "FILTER")
public class FILTER extends Model implements Serializable {
	@Column(name = "keywords")
	public String keywords;
	@Column(name = "sort_by")
	public String sort_by;
	@Column(name = "brand_id")
	public String brand_id;
	@Column(name = "category_id")
	public String category_id;

	@Column(name = "price_range")
	public PRICE_RANGE price_range;
	public String goods_id;
	public String topic_id;
	public int outstock;
	public String type;
	public String goodbrand_id;
	public String category_name;
	public String suppliers_id;
	public int su_cat_id;
	public int is_new;
	public int is_promote;

	// 参加跟分类相关参数
	public String attr_str;
	/**
	 * Attribute filters as id/value pairs. The constructor initialises the list empty so parsing
	 * can append and serialising can iterate.
	 */
	public ArrayList<FILTERATTRIBUTE> attribute;

	private static final long serialVersionUID = 1L;

	public FILTER() {
		attribute = new ArrayList<FILTERATTRIBUTE>();
	}

	public static FILTER fromJson(JSONObject itemObject) throws JSONException {
		FILTER localItem = null;
		if (itemObject != null) {
			localItem = new FILTER();

			localItem.keywords = itemObject.optString("keywords");
			localItem.sort_by = itemObject.optString("sort_by");
			localItem.brand_id = itemObject.optString("brand_id");
			localItem.category_id = itemObject.optString("category_id");
			// When the "price_range" key is absent or not an object, PRICE_RANGE.fromJson receives
			// null.
			localItem.price_range = PRICE_RANGE.fromJson(itemObject.optJSONObject("price_range"));
			localItem.goods_id = itemObject.optString("goods_id");
			localItem.topic_id = itemObject.optString("topic_id");
			localItem.outstock = itemObject.optInt("outstock");
			localItem.type = itemObject.optString("type");
			localItem.goodbrand_id = itemObject.optString("goodbrand_id");
			localItem.category_name = itemObject.optString("category_name");
			localItem.suppliers_id = itemObject.optString("suppliers_id");
			localItem.su_cat_id = itemObject.optInt("su_cat_id");
			// The explicit 0 matches optInt's own default for a missing key, so both flags read 0
			// when the server omits them.
			localItem.is_new = itemObject.optInt("is_new", 0);
			localItem.is_promote = itemObject.optInt("is_promote", 0);

			localItem.attr_str = itemObject.optString("attr_str");
			JSONArray attributeJSONArray = itemObject.optJSONArray("attribute");
			if (attributeJSONArray != null) {
				for (int i = 0; i < attributeJSONArray.length(); i++) {
					// getJSONObject throws JSONException on a non-object element, which fails the
					// whole parse.
					JSONObject itemJSONObject = attributeJSONArray.getJSONObject(i);
					FILTERATTRIBUTE value = FILTERATTRIBUTE.fromJson(itemJSONObject);
					localItem.attribute.add(value);
				}
			}
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("keywords", keywords);
		localItemObject.put("sort_by", sort_by);
		localItemObject.put("brand_id", brand_id);
		localItemObject.put("category_id", category_id);
		localItemObject.put("goods_id", goods_id);
		localItemObject.put("topic_id", topic_id);
		localItemObject.put("outstock", outstock);
		localItemObject.put("type", type);
		localItemObject.put("goodbrand_id", goodbrand_id);
		localItemObject.put("category_name", category_name);
		localItemObject.put("suppliers_id", suppliers_id);
		localItemObject.put("su_cat_id", su_cat_id);
		localItemObject.put("is_new", is_new);
		localItemObject.put("is_promote", is_promote);
		localItemObject.put("attr_str", attr_str);
		// The key is written only when a range is set, so a filter without one serialises with no
		// "price_range" key at all.
		if (price_range != null) {
			localItemObject.put("price_range", price_range.toJson());
		}
		JSONArray itemJSONArray = new JSONArray();
		for (FILTERATTRIBUTE value : attribute) {
			JSONObject itemJSONObject = value.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		// Always written, as an empty array when there are no attributes.
		localItemObject.put("attribute", itemJSONArray);
		return localItemObject;
	}
}
