// Stand-in for the WeChat SDK's IWXAPI: the app's channel to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Sends a request to WeChat; its answer comes back to the app's wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** Hands an answer carried by the intent to the handler; false when the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
