/*
 * Maps one goods entry from a server JSON object onto public fields, turning the image path into a
 * full address on the way in. fromJson is the only direction that reads keys; toJson returns a new
 * JSONObject with no keys set.
 */
package com.cyveto.yjs.protocol;

import com.cyveto.yjs.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class GOODS_GUI {

	public int goods_id;  //商品ID
	public String productcode;//商品编号
	public String productname;//商品名称
	public String saleprice;
	public String productimg;//商品图片
	public int usestock;//库存
	public String buyprice;//Ｖ值
	public int buyorno;//是否可以购买0：否，1：是
	public long bianxiantime;
	public int is_alone_sale;
	public String gdorderid;
	public String unit;
	public int xgnum;
	/**
	 * Returns null for a null object. Otherwise each absent key falls back to the org.json default
	 * (empty string or 0) or to the explicit default given, so the string fields of a parsed item
	 * are never null.
	 */
	public static GOODS_GUI fromJson(JSONObject json) throws JSONException
	{
		GOODS_GUI localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new GOODS_GUI();
		localItem.goods_id = json.optInt("goods_id");//商品ID
		localItem.productcode = json.optString("goods_sn");//商品编号
		localItem.productname = json.optString("goods_name");//商品名称
		localItem.saleprice = json.optString("unitprice");
		// The result is serviceUrl(), then a slash, then goods_img, so a missing goods_img still
		// yields the prefix with a trailing slash.
		localItem.productimg = (Config.serviceUrl() + "/" + json.optString("goods_img"));//商品图片URL地址
		localItem.usestock = json.optInt("sum_number");//可用库存数
		localItem.buyprice = json.optString("buyprice");//Ｖ值
		localItem.buyorno = json.optInt("buyorno", 0);//是否可以购买0：否，1：是
		localItem.bianxiantime = json.optLong("bianxiantime", 0);
		// Unlike buyorno, a missing is_alone_sale reads as 1, not 0.
		localItem.is_alone_sale = json.optInt("is_alone_sale", 1);
		localItem.gdorderid = json.optString("gdorderid");
		localItem.unit = json.optString("unit");//商品数量单位
		localItem.xgnum = json.optInt("xgnum", -1);//限购数量，缺省为 -1
		return localItem;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject localItem = null;
		localItem = new JSONObject();
		return localItem;
	}

}
