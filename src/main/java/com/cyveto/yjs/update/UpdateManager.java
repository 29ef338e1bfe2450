/*
 * Checks for a newer version. checkUpdate asks the server, and the reply lands in
 * OnMessageResponse, which stores the version data and calls dealGetVerInfo. That method compares
 * version codes through isUpdate and shows the dialog when the server is ahead. The manager
 * registers itself as a listener on its own Model in the constructor, so it must be built before
 * checkUpdate is called.
 */
package com.cyveto.yjs.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version and compares its version code with the app's. The
 * download opens the server's URL in the browser; nothing is installed here.
 */
public class UpdateManager implements BusinessResponse {

	protected Activity mActivity;
	private Model model;
	/**
	 * These fields are kept across replies, so a later failed reply leaves the last values in
	 * place.
	 */
	private int serverVersionCode;
	private String serverVersion = "";
	private String downloadUrl;

	public UpdateManager(Activity activity) {
		mActivity = activity;
		model = new Model(activity);
		model.addResponseListener(this);
	}

	public void checkUpdate() {
		model.fetch(false, ProtocolConst.VERSION, null, false);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS responseStatus = model.parseSTATUS(jo);
		JSONObject data = model.parseData(jo);
		if (responseStatus != null && responseStatus.succeed == 1 && data != null) {
			serverVersionCode = data.optInt("version_code");
			serverVersion = data.optString("version");
			// An absent url stays null, which isUpdate reads as no update.
			downloadUrl = data.optString("url", null);
		}
		// Runs after every reply, a failed one too (then there is no update).
		dealGetVerInfo();
	}

	/** Called when the version reply is in; by default offers the download if there is one. */
	protected void dealGetVerInfo() {
		if (isUpdate()) {
			showNoticeDialog();
		}
	}

	public boolean isUpdate() {
		int current = 0;
		try {
			// If the package cannot be found, current stays 0 and any server code above 0 counts
			// as newer.
			current = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Example: an app at code 12 and a server at 13 with a url gives true; equal codes give
		// false.
		return downloadUrl != null && serverVersionCode > current;
	}

	public void showNoticeDialog() {
		final MyDialog dialog = new MyDialog(mActivity, "软件更新", "发现新版本 " + serverVersion + "，是否下载？");
		dialog.positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The browser, not this app, fetches the file.
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
			}
		});
		dialog.negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showNoUpdateDialog() {
		new AlertDialog(mActivity, "当前已是最新版本").show();
	}
}
