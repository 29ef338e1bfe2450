/*
 * Parses a coupon record from JSON into public fields: money amounts, thresholds, validity dates
 * kept as strings, and two int flags. Conversion is one-way only; there is no toJson.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class COUPON {

	public int type_id;
	public String type_name;
	public double type_money;
	public double min_amount;
	public double min_goods_amount;
	public String use_start_date;
	public String use_end_date;
	public int suppliers_id;
	public String use_range;
	public int has_get;
	public int finish;
	
	static public COUPON fromJson(JSONObject itemObject) throws JSONException {
		COUPON localItem = null;
		if (itemObject != null) {
			localItem = new COUPON();
			
			localItem.type_id = itemObject.optInt("type_id");
			localItem.type_name = itemObject.optString("type_name");
			// optDouble returns NaN when the key is missing or not numeric, so the three money
			// fields may hold NaN rather than 0. Check them with Double.isNaN before using them in
			// arithmetic.
			localItem.type_money = itemObject.optDouble("type_money");
			localItem.min_amount = itemObject.optDouble("min_amount");
			localItem.min_goods_amount = itemObject.optDouble("min_goods_amount");
			localItem.use_start_date = itemObject.optString("use_start_date");
			localItem.use_end_date = itemObject.optString("use_end_date");
			localItem.suppliers_id = itemObject.optInt("suppliers_id");
			localItem.use_range = itemObject.optString("use_range");
			// Missing int keys such as has_get and finish default to 0.
			localItem.has_get = itemObject.optInt("has_get");
			localItem.finish = itemObject.optInt("finish");
		}
		return localItem;
	}
}
