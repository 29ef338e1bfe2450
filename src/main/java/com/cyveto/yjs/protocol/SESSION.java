/*
 * Keeps the app's one session and serializes it for requests. getInstance creates it lazily under
 * a lock. fromJson fills that same object rather than a new one, so every reference already taken
 * sees the new ids.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one session of the app, sent as "session" with every request. It holds the uid/sid that
 * the "userInfo" preferences keep: the app loads them at start, and the logout paths clear both.
 */
public class SESSION {
	/**
	 * These are empty until a login reply or the saved preferences fill them, so a fresh session
	 * sends empty ids.
	 */
	public String uid = "";
	public String sid = "";
	public String euid = "";

	private static SESSION instance;

	public static synchronized SESSION getInstance() {
		if (instance == null) {
			instance = new SESSION();
		}
		return instance;
	}

	/**
	 * Reads the session of a login reply into the singleton and returns it, so the session that
	 * the login screens save is the one the next request sends.
	 */
	public static SESSION fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		// A reply without one of the keys overwrites that field with "" rather than keeping the
		// old value.
		SESSION localItem = getInstance();
		localItem.uid = jsonObject.optString("uid");
		localItem.sid = jsonObject.optString("sid");
		localItem.euid = jsonObject.optString("euid");
		return localItem;
	}

	/**
	 * Only uid and sid go out; euid is read but never sent.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("uid", uid);
		localItemObject.put("sid", sid);
		return localItemObject;
	}
}
