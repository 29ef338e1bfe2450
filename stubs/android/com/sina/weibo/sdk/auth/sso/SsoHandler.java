// Stand-in for the Weibo SDK's SsoHandler and the Weibo app's single sign-on behind it. No Weibo
// here: authorize() signs the Weibo user in (a new uid and access token, valid one day) and
// hands the result, on the main thread, to authorizeCallBack as the sign-on screen's activity
// result would arrive, which reports it to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

	private static final int REQUEST_CODE = 0x5742;

	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(WeiboAuthListener l) {
		listener = l;
		final Intent result = new Intent();
		result.putExtra("uid", String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000000L)));
		result.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
		result.putExtra("expires_in", String.valueOf(24 * 3600));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				authorizeCallBack(REQUEST_CODE, Activity.RESULT_OK, result);
			}
		});
	}

	/** Takes the sign-on's result; other request codes and repeated results are ignored. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		WeiboAuthListener l = listener;
		if (requestCode != REQUEST_CODE || l == null) {
			return;
		}
		listener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
			l.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			l.onCancel();
		} else {
			l.onWeiboException(new WeiboException("授权失败"));
		}
	}
}
