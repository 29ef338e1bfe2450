// Stand-in for the QQ SDK's Tencent entry point and the QQ app and open API behind it. No QQ and
// no network here: the stand-in takes each request as the QQ user and server would (a share with
// a title and a target URL is sent, a sign-in succeeds with a new open id and token, a post needs
// a valid session) and answers on the main thread through the listener the app passed in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final long SESSION_MS = 90L * 24 * 3600 * 1000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private String openId;
	private String accessToken;
	private long expiresAt;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	private void share(final Bundle params, final IUiListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
					listener.onError(new UiError(-1, "分享内容不完整", "title and targetUrl are required"));
				} else {
					listener.onComplete(json("ret", 0));
				}
			}
		});
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public String getOpenId() {
		return openId;
	}

	/** Signs the QQ user in: a new open id and access token, reported to the listener. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		accessToken = UUID.randomUUID().toString().replace("-", "");
		expiresAt = System.currentTimeMillis() + SESSION_MS;
		main.post(new Runnable() {
			@Override
			public void run() {
				JSONObject r = json("ret", 0);
				try {
					r.put("openid", openId).put("access_token", accessToken).put("expires_in", SESSION_MS / 1000);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(r);
			}
		});
	}

	public void reAuth(Activity activity, String scope, IUiListener listener) {
		login(activity, scope, listener);
	}

	public boolean ready(Context context) {
		return isSessionValid() && openId != null;
	}

	/** An open-API call: taken when the session is valid (ret 0 and the new item's id), else ret 100030. */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		// graphPath, params and httpMethod are ignored here: every call gets the same answer, and
		// no error callback of IRequestListener is ever used, unlike the QQ SDK, which sends the
		// call to the open API.
		final boolean taken = isSessionValid();
		main.post(new Runnable() {
			@Override
			public void run() {
				JSONObject r = json("ret", taken ? 0 : 100030);
				try {
					if (taken) {
						r.put("data", json("id", String.valueOf(System.currentTimeMillis())));
					} else {
						r.put("msg", "需要重新授权");
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(r, state);
			}
		});
	}

	private static JSONObject json(String key, Object value) {
		try {
			return new JSONObject().put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
