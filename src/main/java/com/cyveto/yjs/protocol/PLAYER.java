/*
 * Parses a home banner and its photo from JSON and writes it back; a banner click reads action,
 * action_id and url to choose where to go.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home banner. action is absent (open url), "goods" or "category" (action_id is the goods or
 * category id), "1" (action_id is a topic titled description), or else opens url.
 */
public class PLAYER {
	public PHOTO photo;
	public String action;
	public int action_id;
	public String url;
	public String description;

	public static PLAYER fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		PLAYER localItem = new PLAYER();
		localItem.photo = PHOTO.fromJson(jsonObject.optJSONObject("photo"));
		// Absent action and url stay null, as the banner click tells them apart from a value.
		localItem.action = jsonObject.optString("action", null);
		// optInt gives 0 when action_id is absent or not a number, so a banner with no id points
		// at id 0.
		localItem.action_id = jsonObject.optInt("action_id");
		localItem.url = jsonObject.optString("url", null);
		localItem.description = jsonObject.optString("description");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		// With no photo the key is left out, not written as null.
		if (photo != null) {
			localItemObject.put("photo", photo.toJson());
		}
		// org.json drops a key whose value is null, so an action or url that was absent on input
		// is also absent on output.
		localItemObject.put("action", action);
		localItemObject.put("action_id", action_id);
		localItemObject.put("url", url);
		localItemObject.put("description", description);
		return localItemObject;
	}
}
