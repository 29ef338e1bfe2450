// Stand-in for the Weibo SDK's IWeiboShareAPI: the app's channel for sharing to Weibo.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	boolean registerApp();

	/** Hands the post to Weibo; the answer comes back in an intent to the sending activity. */
	boolean sendRequest(SendMessageToWeiboRequest request);

	/** Passes an answer carried by the intent to the handler; false when the intent carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
