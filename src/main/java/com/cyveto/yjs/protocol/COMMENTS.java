/*
 * Parses one review from JSON; a null object gives null.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One goods review: who wrote it, its rank (1-5), when, and its text as HTML.
 */
public class COMMENTS {
	public String user_name;
	public int comment_rank;
	public String add_time_format;
	public String content_format;

	public static COMMENTS fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		COMMENTS localItem = new COMMENTS();
		localItem.user_name = jsonObject.optString("user_name");
		// A missing or non-numeric comment_rank reads as 0, which is outside the 1-5 range.
		localItem.comment_rank = jsonObject.optInt("comment_rank");
		localItem.add_time_format = jsonObject.optString("add_time_format");
		localItem.content_format = jsonObject.optString("content_format");
		return localItem;
	}
}
