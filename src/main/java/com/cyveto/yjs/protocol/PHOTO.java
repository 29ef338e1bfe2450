/*
 * Image addresses in several sizes (small, thumb, img, url), converted to and from JSON with
 * matching keys. It is also a Model under table PHOTO and is Serializable with a fixed
 * serialVersionUID. ORDER_GOODS_LIST uses it as its img field.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PHOTO")
public class PHOTO extends Model implements Serializable{

	@Column(name = "small")
	public String small;
	@Column(name = "thumb")
	public String thumb;
	public String img;
	@Column(name = "url")
	public String url;
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Null input gives null, and ORDER_GOODS_LIST relies on this to leave its img null when the
	 * key is missing. Each absent key reads as an empty string.
	 */
	public static PHOTO fromJson(JSONObject json) throws JSONException {
		PHOTO localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new PHOTO();
		
		localItem.small = json.optString("small");
		localItem.thumb = json.optString("thumb");
		localItem.img = json.optString("img");
		localItem.url = json.optString("url");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		JSONArray itemJSONArray = new JSONArray();
		// A null field is left out of the output, because org.json removes a key that is put with
		// a null value.
		localItem.put("small", small);
		localItem.put("thumb", thumb);
		localItem.put("img", img);
		localItem.put("url", url);
		return localItem;
	}


}
