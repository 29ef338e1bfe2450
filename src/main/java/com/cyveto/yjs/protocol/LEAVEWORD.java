/*
 * Carries one message and its reply, held in the re_ fields, between JSON and public fields. It
 * extends Model and carries the table name PRICE, but none of its fields carry @Column. fromJson
 * and toJson use the same eight keys.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PRICE")
public class LEAVEWORD extends Model{

	public int msg_type;
	public String msg_title;
	public String msg_content;
	public String msg_time;

	public String message_img;
	public String re_user_name;
	public String re_msg_time;
	public String re_msg_content;

	/**
	 * Returns null for null input. msg_type falls back to 0 and each string to empty when absent,
	 * so a message without a reply has empty reply fields, not null ones.
	 */
	public static LEAVEWORD fromJson(JSONObject json) throws JSONException {
		LEAVEWORD localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new LEAVEWORD();
		localItem.msg_type = json.optInt("msg_type");
		localItem.msg_title = json.optString("msg_title");
		localItem.msg_content = json.optString("msg_content");
		localItem.msg_time = json.optString("msg_time");
		localItem.message_img = json.optString("message_img");
		localItem.re_user_name = json.optString("re_user_name");
		localItem.re_msg_time = json.optString("re_msg_time");
		localItem.re_msg_content = json.optString("re_msg_content");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		// Writes the same keys fromJson reads, so passing toJson() back through fromJson restores
		// every field of a parsed item.
		localItem.put("msg_type", msg_type);
		localItem.put("msg_title", msg_title);
		localItem.put("msg_content", msg_content);
		localItem.put("msg_time", msg_time);
		localItem.put("message_img", message_img);
		localItem.put("re_user_name", re_user_name);
		localItem.put("re_msg_time", re_msg_time);
		localItem.put("re_msg_content", re_msg_content);
		return localItem;
	}


}
