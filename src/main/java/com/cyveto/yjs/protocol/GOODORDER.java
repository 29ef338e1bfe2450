/*
 * Models one order with its line items, amounts, consignee and shipping details. It converts to
 * and from JSON and persists part of the order through ActiveAndroid. fromJson reads the scalar
 * fields, the goods_list array of ORDER_GOODS_LIST entries and a nested ORDER_INFO object. toJson
 * writes the same keys back, recursing into each line item and into order_info. Amounts such as
 * total_fee and the formated_ fields are kept as strings exactly as received, so no arithmetic
 * happens here. Only the @Column fields are stored in the GOODORDER table.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GOODORDER")
public class GOODORDER extends Model{
	@Column(name = "order_id")
	public String order_id;
	@Column(name = "order_time")
	public String order_time;
	/**
	 * Line items are not a column, so they exist only in memory and JSON. The constructor starts
	 * the list empty for fromJson to append to.
	 */
	public ArrayList<ORDER_GOODS_LIST> goods_list;
	@Column(name = "formated_integral_money")
	public String formated_integral_money;
	@Column(name = "formated_bonus")
	public String formated_bonus;
	@Column(name = "order_sn")
	public String order_sn;
	@Column(name = "formated_shipping_fee")
	public String formated_shipping_fee;
	@Column(name = "total_fee")
	public String total_fee;
	/**
	 * Null until assigned; toJson checks for null before serialising it.
	 */
	public ORDER_INFO order_info;
	public String order_status;
	public String consignee;
	public String mobile;
	public String address;
	public String inv_payee;
	public String goods_amount;
	/**
	 * These int status fields read 0 when their keys are missing, so a real 0 cannot be told apart
	 * from an absent value.
	 */
	public int allow_return;
	public int order_back_status;
	public int raw_order_status;
	public String shipping_id;
	public String shipping_code;
	public String shipping_name;
	public String invoice_no;
	public int shipping_status;
	public int order_way;
	public String postscript;
	public String best_time;
	
	public GOODORDER(){
		goods_list = new ArrayList<ORDER_GOODS_LIST>();
	}
	
	public static GOODORDER fromJson(JSONObject itemObject) throws JSONException {
		GOODORDER localItem = null;
		if (itemObject != null) {
			localItem = new GOODORDER();
			localItem.order_time = itemObject.optString("order_time");
			localItem.total_fee = itemObject.optString("total_fee");
			
			// A missing or non-array goods_list leaves the list empty. An element that is not an
			// object makes getJSONObject throw, which aborts the parse.
			JSONArray jsonArray = itemObject.optJSONArray("goods_list");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ORDER_GOODS_LIST orderGoods = ORDER_GOODS_LIST.fromJson(jsonObject);
					localItem.goods_list.add(orderGoods);
				}
			}
			localItem.formated_integral_money = itemObject.optString("formated_integral_money");
			localItem.formated_bonus = itemObject.optString("formated_bonus");
			localItem.order_sn = itemObject.optString("order_sn");
			localItem.order_id = itemObject.optString("order_id");
			localItem.formated_shipping_fee = itemObject.optString("formated_shipping_fee");
			// When order_info is absent or not an object, ORDER_INFO.fromJson is called with null.
			localItem.order_info = ORDER_INFO.fromJson(itemObject.optJSONObject("order_info"));
			localItem.order_status = itemObject.optString("order_status");
			localItem.consignee = itemObject.optString("consignee");
			localItem.mobile = itemObject.optString("mobile");
			localItem.address = itemObject.optString("address");
			localItem.inv_payee = itemObject.optString("inv_payee");
			localItem.goods_amount = itemObject.optString("goods_amount");
			localItem.allow_return = itemObject.optInt("allow_return");
			localItem.order_back_status = itemObject.optInt("order_back_status");
			localItem.raw_order_status = itemObject.optInt("raw_order_status");

			localItem.shipping_id = itemObject.optString("shipping_id");
			localItem.shipping_code = itemObject.optString("shipping_code");
			localItem.invoice_no = itemObject.optString("invoice_no");
			localItem.shipping_name = itemObject.optString("shipping_name");
			localItem.shipping_status = itemObject.optInt("shipping_status");
			localItem.order_way = itemObject.optInt("order_way");
			localItem.postscript = itemObject.optString("postscript");
			localItem.best_time = itemObject.optString("best_time");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        // Created before the loop below fills it from goods_list, so the "goods_list" key is
        // always present, as an empty array when there are no items.
        JSONArray itemJSONArray = new JSONArray();
        
        localItemObject.put("order_time", order_time);
        localItemObject.put("total_fee", total_fee);
        
        
        for(int i=0;i<goods_list.size();i++)
        {
        	ORDER_GOODS_LIST itemData=goods_list.get(i);
        	JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("goods_list", itemJSONArray);
        localItemObject.put("formated_integral_money", formated_integral_money);
        localItemObject.put("formated_bonus", formated_bonus);
        localItemObject.put("order_sn", order_sn);
        localItemObject.put("order_id", order_id);
        localItemObject.put("formated_shipping_fee", formated_shipping_fee);
        // Skipped when order_info is null, so the key is left out instead of the call throwing a
        // NullPointerException.
        if(order_info!=null)
        {
        	localItemObject.put("order_info", order_info.toJson());
        }
        // org.json's put drops null values, so keys for unset string fields vanish from the
        // output. The int fields are always written.
        localItemObject.put("order_status", order_status);
        localItemObject.put("consignee", consignee);
        localItemObject.put("mobile", mobile);
        localItemObject.put("address", address);
        localItemObject.put("inv_payee", inv_payee);
        localItemObject.put("goods_amount", goods_amount);
        localItemObject.put("allow_return", allow_return);
        localItemObject.put("order_back_status", order_back_status);
        localItemObject.put("raw_order_status", raw_order_status);
        
        localItemObject.put("shipping_id", shipping_id);
        localItemObject.put("shipping_code", shipping_code);
        localItemObject.put("shipping_name", shipping_name);
        localItemObject.put("invoice_no", invoice_no);
        localItemObject.put("shipping_status", shipping_status);
        localItemObject.put("order_way", order_way);
        localItemObject.put("postscript", postscript);
        localItemObject.put("best_time", best_time);

        return localItemObject;
    }
}
