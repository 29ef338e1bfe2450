/*
 * Maps one account-log entry between a server JSON object and a persisted row. The class extends
 * Model and is bound to the ACCOUNT_LOG table, while fromJson and toJson copy its four string
 * fields to and from JSON.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ACCOUNT_LOG")
public class RECHARGE extends Model {
	@Column(name = "time")
	public String time;// 交易时间
	@Column(name = "type")
	public String type;// 交易类型
	@Column(name = "value")
	public String value;// 交易金额
	@Column(name = "status")
	public String status;// 交易状态
	/**
	 * Returns null for a null source. Otherwise every missing key becomes an empty string, since
	 * optString falls back to "" rather than null.
	 */
	public static RECHARGE fromJson(JSONObject src)
			throws JSONException {
		RECHARGE localItem = src == null ? null : new RECHARGE();
		if (localItem != null) {
			// The key is "times", and toJson writes it back under "times" too.
			localItem.time = src.optString("times");
			localItem.type = src.optString("type");
			localItem.value = src.optString("value");
			localItem.status = src.optString("status");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		json.put("times", time);
		json.put("type", type);
		json.put("value", value);
		json.put("status", status);
		return json;
	}
}
