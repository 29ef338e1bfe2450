/*
 * Saves, loads and clears a Weibo token in private preferences. The token that writeAccessToken
 * stores is the one readAccessToken rebuilds on a later run, until clear removes it.
 */
package com.cyveto.yjs.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the "sina_weibo" preferences, so a later share needs no new
 * sign-in until the token expires.
 */
public class SinaAccessTokenKeeper {
	private static final String PREFERENCES_NAME = "sina_weibo";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_time", token.getExpiresTime());
		// commit writes at once, and its result is not checked.
		editor.commit();
	}

	/**
	 * Never null: with nothing kept, the token is empty and not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the defaults give an empty uid and token and an expiry time of 0.
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setExpiresTime(pref.getLong("expires_time", 0));
		return token;
	}

	public static void clear(Context context) {
		// Clearing empties the whole preferences file, so all three keys go at once.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
