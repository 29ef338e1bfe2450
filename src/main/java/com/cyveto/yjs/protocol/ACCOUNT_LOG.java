/*
 * Maps an account log entry between JSON and an ActiveAndroid table named ACCOUNT_LOG that has
 * four string columns.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ACCOUNT_LOG")
public class ACCOUNT_LOG extends Model 
{
	@Column(name = "time")
	public String			        time;

	@Column(name = "type")
	public String			        type;
	
	@Column(name = "value")
	public String			        value;

	@Column(name = "info")
	public String			        info;
	
	
	
	
	/**
	 * A null object gives null. Every field uses optString, so a missing key becomes an empty
	 * string; time is read from the "times" key.
	 */
	public static ACCOUNT_LOG fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		ACCOUNT_LOG item = new ACCOUNT_LOG();
		
		item.time = jsonObject.optString("times");
		item.type = jsonObject.optString("type");
		item.value = jsonObject.optString("value");
		item.info = jsonObject.optString("info");

		return item;
	}

	/**
	 * Writes the four fields under keys named like their columns.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();
		JSONArray itemArray = new JSONArray();


		item.put("time", time);
		item.put("type", type);
		item.put("value", value);
		item.put("info", info);
		
		return item;
	}
}
