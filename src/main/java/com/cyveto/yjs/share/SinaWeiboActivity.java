/*
 * Activity that posts a text message, built from the "content" and "url" intent extras, to Sina
 * Weibo. onCreate creates the auth and share APIs, then sends at once when a saved token is valid,
 * or otherwise runs SSO authorization, whose AuthListener saves the new token and sends. Weibo's
 * answer returns through handleWeiboResponse into onResponse, where success calls
 * model.shareCallBack() and the server reply then reaches OnMessageResponse. That method shows a
 * message or a toast and finishes, while cancel and failure paths finish earlier.
 */
package com.cyveto.yjs.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cyveto.yjs.R;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.module.TopicCheckCode;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博分享
 * 
 */
public class SinaWeiboActivity extends BaseActivity implements
		IWeiboHandler.Response, BusinessResponse {

	private WeiboAuth mWeiboAuth;
	private IWeiboShareAPI mWeiboShareAPI = null;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	private Model model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				Config.WEIBO_REDIRECT_URL,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");

		// When the Weibo app is missing, clears any saved token and registers a listener, so
		// cancelling the SDK's download offer shows a toast and closes the activity.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			SinaAccessTokenKeeper.clear(SinaWeiboActivity.this);
			mWeiboShareAPI
					.registerWeiboDownloadListener(new IWeiboDownloadListener() {
						@Override
						public void onCancel() {
							Toast.makeText(SinaWeiboActivity.this,
									"取消下载", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
		}

		// On recreation, handles any Weibo response carried by the intent that launched the
		// activity.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		// 读取上次保存的 AccessToken
		mAccessToken = SinaAccessTokenKeeper.readAccessToken(this);
		// With a valid saved token, registers the app and sends at once; otherwise authorization
		// must succeed before anything is sent.
		if (mAccessToken.isSessionValid()) {
			mWeiboShareAPI.registerApp();
			sendSingleMessage();
		} else {
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
			// The SSO result returns through onActivityResult, which forwards it to
			// authorizeCallBack and then to AuthListener.
			mSsoHandler.authorize(new AuthListener());
		}

		// Server replies to shareCallBack come back to OnMessageResponse through this listener.
		model = new Model(this);
		model.addResponseListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this); // 当应用被唤醒时，
															// 同意回调会收到这个通知
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Success does not finish the activity here; that waits for the server reply in
		// OnMessageResponse. Any error code other than 0, 1 or 2 is ignored.
		switch (baseResp.errCode) {
		case 0:// 分享成功

			model.shareCallBack();

			break;
		case 1:// 分享取消
			Toast.makeText(SinaWeiboActivity.this, "分享取消", Toast.LENGTH_LONG)
					.show();
			finish();
			break;
		case 2:// 分享失败
			Toast.makeText(
					SinaWeiboActivity.this,
					"授权失败，请重试！",
					Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	/**
	 * 发送文本消息到微博，唤起微博分享界面。
	 */
	private void sendSingleMessage() {
		WeiboMessage weiboMessage = new WeiboMessage(); // 初始化微博的分享消息
		weiboMessage.mediaObject = getTextObj(); // 设置文本对象

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis()); // 用transaction唯一标识一个请求
		request.message = weiboMessage;

		mWeiboShareAPI.sendRequest(request); // 发送请求消息到微博，唤起微博分享界面
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();

		String content = getIntent().getStringExtra("content");
		String url = getIntent().getStringExtra("url");

		// Joins the two extras with no separator; a missing extra appears as the text "null"
		// because of Java string concatenation.
		textObject.text = content + url;

		return textObject;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// mSsoHandler is non-null only when onCreate started SSO, so other activity results are
		// ignored.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid parsed token shows a toast but leaves the activity open without sending.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				SinaAccessTokenKeeper.writeAccessToken(SinaWeiboActivity.this,
						mAccessToken);

				sendSingleMessage();

			} else {
				Toast.makeText(SinaWeiboActivity.this, "授权失败,请重试",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(SinaWeiboActivity.this,
					"授权失败,请重试",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
		// A reply counts as a special case only when the status succeeded and msg is non-empty;
		// every other reply falls through to the success toast.
		if (responseStatus.succeed == 1) {
			JSONObject data = jo.optJSONObject("data");
			String code = data.optString("code");
			String msg = data.optString("msg");

			if (!Util.isNullOrEmptyString(msg)) {
				// A non-empty code is cached through TopicCheckCode, and the check-code note is
				// appended to the message.
				if (!Util.isNullOrEmptyString(code)) {
					TopicCheckCode.getInstance().setInputCodeCache(this, code);
					msg += this.getString(R.string.checkcode_note);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				{ // 通知提示
					builder.setMessage(msg);
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});
					// The dialog cannot be cancelled, so its OK button is the only way to dismiss
					// it and finish the activity.
					builder.setCancelable(false);
					builder.show();
					// Returning here skips the success toast and the immediate finish below.
					return;
				}
			}
		}
		
		// Reached for a failed status or an empty msg, and the activity closes right away.
		Toast.makeText(SinaWeiboActivity.this, "分享成功", Toast.LENGTH_LONG).show();
		finish();
	}
}
