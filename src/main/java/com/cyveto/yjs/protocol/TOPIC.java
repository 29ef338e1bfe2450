/*
 * Describes one topic page for display, including an image, a link and HTML detail content.
 * fromJson reads the eight fields from same-named JSON keys, and toJson writes them back under
 * those keys.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 */
public class TOPIC {
	public int topic_id;// 专题ID
	public String title;// 专题标题
	public String description;// 描述
	public String topic_img;// 专题图片
	public String intro;// 链接地址
	public int status;// 状态
	public int ischeckcode;
	public String com_html;// 专题详情

	/**
	 * A null source returns null. Absent int keys become 0 and absent string keys become empty
	 * strings, so com_html may be empty and is not parsed here.
	 */
	public static TOPIC fromJson(JSONObject src)
			throws JSONException {
		TOPIC localItem = src == null ? null : new TOPIC();
		if (localItem != null) {
			localItem.topic_id = src.optInt("topic_id");
			localItem.description = src.optString("description");
			localItem.topic_img = src.optString("topic_img");
			localItem.title = src.optString("title");
			localItem.intro = src.optString("intro");
			localItem.status = src.optInt("status");
			localItem.ischeckcode = src.optInt("ischeckcode");
			localItem.com_html = src.optString("com_html");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("topic_id", topic_id);
		json.put("title", title);
		json.put("description", description);
		json.put("topic_img", topic_img);
		json.put("intro", intro);
		json.put("status", status);
		json.put("ischeckcode", ischeckcode);
		json.put("com_html", com_html);
		return json;
	}
}
