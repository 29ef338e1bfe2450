/*
 * One notice with an id, type, title, content, two free-form data strings and a long time, mapped
 * to and from JSON with identical key names.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class NOTICE extends Model{

	public int id;
	public String title;
	public int type;
	public String content;
	public String data1;
	public String data2;
	public long time;
		
	
	public static NOTICE fromJson(JSONObject json) throws JSONException {
		NOTICE localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new NOTICE();
		localItem.id = json.optInt("id");
		localItem.title = json.optString("title");
		// type falls back to 0 when missing, so callers cannot tell an absent type from an
		// explicit 0.
		localItem.type = json.optInt("type");
		localItem.content = json.optString("content");
		localItem.data1 = json.optString("data1");
		localItem.data2 = json.optString("data2");
		// optLong also accepts a numeric string such as "1500"; an absent time gives 0.
		localItem.time = json.optLong("time");

		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		localItem.put("id", id);
		localItem.put("title", title);
		localItem.put("type", type);
		localItem.put("content", content);
		localItem.put("data1", data1);
		localItem.put("data2", data2);
		localItem.put("time", time);

		return localItem;
	}
	
	

}
