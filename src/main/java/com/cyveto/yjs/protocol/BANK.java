/*
 * Maps a bank entry between JSON and an ActiveAndroid table named BANK.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "BANK")
public class BANK extends Model
{	
	@Column(name = "bank_id")				
	public String			        bank_id;
	
	@Column(name = "bank_name")				
	public String			        bank_name;	

	public static BANK fromJson(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject == null){
			return null;
		}
		BANK item = new BANK();
		
		// The JSON keys id and name fill the bank_id and bank_name columns. toJson writes them
		// back under id and name, so a round trip keeps both values. Missing keys become empty
		// strings.
		item.bank_id = jsonObject.optString("id");
		item.bank_name = jsonObject.optString("name");
		
	
		return item;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject item = new JSONObject();
		JSONArray itemArray = new JSONArray();

		item.put("id", bank_id);
		item.put("name", bank_name);
		
		return item;
	}

}
