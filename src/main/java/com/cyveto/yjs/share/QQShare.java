/*
 * Shares a preset title, link, logo and summary, read from string resources, to QQ, Qzone or the
 * Tencent Weibo "t/add_pic_t" API through the Tencent SDK. QQ and Qzone shares start the SDK call
 * on a new thread and show a progress dialog, and each of their listener callbacks dismisses it
 * through end(). A Weibo share first logs in when the session is invalid or has no open id, then
 * posts a 150 x 150 JPEG with the text, and TQQApiListener reports the result and closes the
 * dialog. A successful QQ share calls model.shareCallBack(), and the server's reply reaches
 * OnMessageResponse, which shows the returned message in a dialog or a success toast.
 */
package com.cyveto.yjs.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.ProgressDialogU;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.WebImageCache;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * qq分享
 * 
 */
public class QQShare implements BusinessResponse {

	private Tencent mTencent;
	private Activity mActivity;
	private Model model;

	// 分享类型
	public static final String IntExtra_TYPE = "type";
	public static final int TYPE_QQ = 0x01;
	public static final int TYPE_QZONE = 0x02;
	public static final int TYPE_TQQ = 0x03;

	private String title;
	private String logourl;
	private String url;
	private String content;

	/**
	 * Loads the default share texts, creates the Tencent instance and registers as the model's
	 * listener, so every share method can run right after construction.
	 */
	public QQShare(Activity activity) {

		this.mActivity = activity;
		title = mActivity.getString(R.string.share_title);
		url = mActivity.getString(R.string.share_url);
		logourl = mActivity.getString(R.string.share_logourl);
		content = mActivity.getString(R.string.share_content);

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);

		model = new Model(activity);
		model.addResponseListener(this);

	}

	public void shareToQQ() {
		shareToQQ(title, logourl, url, content);
	}

	public void shareToQzone() {
		shareToQzone(title, logourl, url, content);
	}

	public void shareToTqq() {
		// Passes a null logo, so shareToTqq_ always falls back to the bundled gift drawable on
		// this path.
		shareToTqq(title, null, content);
	}

	/* 关闭进度框 */
	protected void end() {
		ProgressDialogU.dismissDialog();
	}

	/**
	 * 分享到qq
	 */
	public void shareToQQ(String title, String logoUrl, String url,
			String content) {

		final Bundle params = new Bundle();

		params.putString("title", title);
		params.putString("imageUrl", logoUrl);
		params.putString("targetUrl", url);
		params.putString("summary", content);
		params.putInt("req_type", 1);

		// The SDK call runs on a new thread, and the progress dialog below is shown from the
		// caller's thread right after start().
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQQ(mActivity, params, new IUiListener() {

					@Override
					public void onCancel() {
						end();
					}

					@Override
					public void onComplete(JSONObject response) {

						try {

							// getInt throws JSONException when "ret" is missing; that is caught
							// and end() still runs.
							int ret = response.getInt("ret");
							if (ret == 0) {

								// Only the QQ path reports the share to the server; the Qzone path
								// just shows a toast.
								model.shareCallBack();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						end();
					}

					@Override
					public void onError(UiError e) {
						Log.e("BaseUiListener:", "code:" + e.errorCode
								+ ", msg:" + e.errorMessage + ", detail:"
								+ e.errorDetail);
						Toast.makeText(mActivity, "分享失败！" + e.errorMessage,
								Toast.LENGTH_SHORT).show();

						end();
					}
				});
			}
		}).start();

		ProgressDialogU.showProgressDialog(mActivity, null, null);
	}

	/**
	 * 分享到qq空间
	 */
	public void shareToQzone(String title, String logoUrl, String url,
			String content) {
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", url);
		// Qzone takes a list of image URLs; here it holds only the single logo.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(logoUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQzone(mActivity, params, new IUiListener() {
					@Override
					public void onCancel() {
						end();
					}

					@Override
					public void onComplete(JSONObject response) {

						try {
							int ret = response.getInt("ret");
							if (ret == 0)
								Toast.makeText(mActivity, "分享成功",
										Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						end();
					}

					@Override
					public void onError(UiError e) {
						// Unlike the QQ path, the dialog is dismissed before the error is logged
						// and shown.
						end();
						Log.e("BaseUiListener:", "code:" + e.errorCode
								+ ", msg:" + e.errorMessage + ", detail:"
								+ e.errorDetail);
						Toast.makeText(mActivity, "分享失败！" + e.errorMessage,
								Toast.LENGTH_SHORT).show();

					}
				});
			}
		}).start();

		ProgressDialogU.showProgressDialog(mActivity, null, null);
	}

	/**
	 * 分享到微博
	 */
	public void shareToTqq(final String title, final String logoUrl,
			final String content) {

		// Shares directly only when the session is valid and an open id is present; otherwise it
		// logs in first and shares from the login callback.
		if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
			shareToTqq_(title, logoUrl, content);
		} else {
			// Proceeds only when login returns ret 0; on an error, BaseUiListener shows a toast,
			// and on cancel it only logs.
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {

					try {

						int ret = values.getInt("ret");
						if (ret == 0) {
							shareToTqq_(title, logoUrl, content);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			mTencent.login(mActivity, "all", listener);
		}
	}

	/**
	 * When mTencent.ready returns false, nothing is sent and no progress dialog appears.
	 */
	public void shareToTqq_(String title, String logoUrl, String content) {

		if (mTencent.ready(mActivity)) {
			Bundle bundle = new Bundle();
			bundle.putString("format", "json");
			bundle.putString("content", content);

			Bitmap bitmap = null;

			if (logoUrl != null) {
				WebImageCache aqImageCache = new WebImageCache();
				Bitmap bitmapt = aqImageCache.getBitmapFromDiskCache(mActivity,
						logoUrl, -1);

				if (bitmapt != null) {
					int width = bitmapt.getWidth();
					int height = bitmapt.getHeight();
					// Scales each axis separately to 150 px, so the aspect ratio is not kept; for
					// example, 300 x 600 gives factors 0.5 and 0.25 and yields 150 x 150.
					float scaleHeight = ((float) 150) / height;
					float scaleWidht = ((float) 150) / width;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidht, scaleHeight);
					Bitmap newbm = Bitmap.createBitmap(bitmapt, 0, 0, width,
							height, matrix, true);
					bitmap = newbm;
					// createBitmap hands back the cached image itself when it is already 150 x 150.
					if (newbm != bitmapt) {
						bitmapt.recycle();
					}
				}
			}

			// Falls back to the gift drawable when logoUrl is null or the image is not in the disk
			// cache.
			if (bitmap == null)
				bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
						R.drawable.gift);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encodes as JPEG at quality 90 and puts the bytes into the request bundle under
			// "pic".
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] buff = baos.toByteArray();
			bundle.putByteArray("pic", buff);

			// needReAuth is false, so the listener never takes its re-authorization branch for
			// this request.
			mTencent.requestAsync("t/add_pic_t", bundle,
					"POST", new TQQApiListener(
							"add_pic_t", false, mActivity), null);

			// The bitmap can be recycled here because its bytes were already copied into buff.
			bitmap.recycle();

			// No success or failure path of this request leaves the dialog open, because each
			// TQQApiListener callback calls end().
			ProgressDialogU.showProgressDialog(mActivity, null, null);
		}

	}

	/**
	 * Base login listener; subclasses override doComplete. Neither onError nor onCancel calls
	 * end(), so this listener never dismisses the progress dialog.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Log.e("BaseUiListener:", "code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);

			Toast.makeText(mActivity, "分享失败！" + e.errorMessage,
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel() {
			Log.e("BaseUiListener:", "onCancel");
		}
	}

	/**
	 * Handles the add_pic_t response; every callback, whether it reports success, a failure or an
	 * exception, ends by dismissing the progress dialog.
	 */
	private class TQQApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;
		Activity activity;

		public TQQApiListener(String scope, boolean needReAuth, Activity activity) {
			mScope = scope;
			mNeedReAuth = needReAuth;
			this.activity = activity;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {

			final Activity activity = this.activity;

			try {
				// getInt throws JSONException when "ret" is absent, which skips the toasts but
				// still reaches end().
				int ret = response.getInt("ret");
				if (response.has("data")) {
					JSONObject data = response.getJSONObject("data");
					data.has("id");
				}

				if (ret == 0) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				} else {

					if (ret == 100030 && mNeedReAuth) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								mTencent.reAuth(activity, mScope,
										new BaseUiListener());
							}
						};
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs after the toast for every parsed or unparsed response.
			end();
		}

		@Override
		public void onIOException(IOException e, Object state) {
			end();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			end();
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			end();
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			end();
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			end();
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			end();
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			end();
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			end();
		}

	}

	/**
	 * Receives the server reply to model.shareCallBack(). If the status succeeded and carries a
	 * non-empty msg, it shows that msg in a dialog and returns; in every other case, including a
	 * failed status, it shows "分享成功".
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
		if (responseStatus.succeed == 1) {
			JSONObject data = jo.optJSONObject("data");
			String msg = data.optString("msg");

			if (!Util.isNullOrEmptyString(msg)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				{ // 通知提示
					builder.setMessage(msg);
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
				return;
			}
		}

		Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
