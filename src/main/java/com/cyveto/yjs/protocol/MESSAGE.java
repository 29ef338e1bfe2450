/*
 * One message item with a title, content, link, logo, time stamp and id, read from and written to
 * JSON under matching keys.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class MESSAGE extends Model{

	public String title;
	public String content;
	public String link;
	public String logo;
	public long add_time;
	public int id;
	
	
	
	public static MESSAGE fromJson(JSONObject json) throws JSONException {
		MESSAGE localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new MESSAGE();
		localItem.title = json.optString("title");
		localItem.content = json.optString("content");
		localItem.link = json.optString("link");
		localItem.logo = json.optString("logo");
		// optLong returns 0 when add_time is missing. No unit conversion happens here; the number
		// is stored as sent.
		localItem.add_time = json.optLong("add_time");
		localItem.id = json.optInt("id");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		// Key order does not matter to JSONObject: content is written first, but readers look keys
		// up by name.
		localItem.put("content", content);
		localItem.put("title", title);
		localItem.put("link", link);
		localItem.put("logo", logo);
		localItem.put("add_time", add_time);
		localItem.put("id", id);
		return localItem;
	}

	

}
