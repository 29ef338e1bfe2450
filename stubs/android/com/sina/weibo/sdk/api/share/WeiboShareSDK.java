// Stand-in for the Weibo SDK's WeiboShareSDK and the Weibo app behind it. No Weibo and no
// network here: the stand-in takes a post as the Weibo user would (a post with text is sent, one
// without fails) and answers the way Weibo does, by starting the sending activity again
// (single-top, so it arrives in onNewIntent) with the answer in the intent, which
// handleWeiboResponse turns into an onResponse call.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class WeiboShareSDK {

	private static final String EXTRA_ERR_CODE = "_weibostub_resp_errcode";
	private static final String EXTRA_TRANSACTION = "_weibostub_resp_transaction";

	private WeiboShareSDK() {
	}

	/**
	 * appKey is ignored here; the SDK keeps it to register the app with Weibo.
	 */
	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				// Always true here; the SDK checks the device for the Weibo app.
				return true;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
				// Weibo is always present here, so no download is ever offered.
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMessageToWeiboRequest request) {
				boolean sent = request.message != null && request.message.mediaObject != null
						&& !TextUtils.isEmpty(request.message.mediaObject.text);
				Intent answer = new Intent(context, context.getClass());
				answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (!(context instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				answer.putExtra(EXTRA_ERR_CODE, sent ? 0 : 2);
				answer.putExtra(EXTRA_TRANSACTION, request.transaction);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
				response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
