/*
 * Describes one red packet and is persisted through Model into the REDPAPER_INFO table. fromJson
 * and toJson translate it to and from the server's JSON using the same key names, reading status
 * and suppliers_id as ints and the rest as strings.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "REDPAPER_INFO")
public class REDPAPER_INFO extends Model {
	@Column(name = "r_id")
	public String r_id;// 红包ID
	@Column(name = "value")
	public String value;// 金额
	@Column(name = "type")
	public String type;// 格式化后的到期时间
	@Column(name = "info")
	public String info;// 红包名称
	/**
	 * optInt leaves this at 0 when the key is missing or not numeric, which is outside the 1 to 3
	 * codes listed.
	 */
	@Column(name = "status")
	public int status;// 状态（1可用,2已使用，3失效）
	public String use_range;//适用范围（0全站适用，1 指定商品或分类适用）
	public String times; //红包到期时间
	public int suppliers_id; //供应商ID
  
	
	public static REDPAPER_INFO fromJson(
			JSONObject src) throws JSONException {
		REDPAPER_INFO localItem = src == null ? null
				: new REDPAPER_INFO();
		if (localItem != null) {
			localItem.r_id = src.optString("r_id");
			localItem.value = src.optString("value");
			localItem.type = src.optString("type");
			localItem.info = src.optString("info");
			localItem.status = src.optInt("status");
			localItem.use_range = src.optString("use_range");
			localItem.times=src.optString("times");
			localItem.suppliers_id=src.optInt("suppliers_id");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("r_id", r_id);
		json.put("value", value);
		json.put("type", type);
		json.put("info", info);
		json.put("status", status);
		json.put("use_range", use_range);
		json.put("times",times);
		json.put("suppliers_id", suppliers_id);
		return json;
	}
}
