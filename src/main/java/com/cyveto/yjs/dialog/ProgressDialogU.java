/*
 * Holds at most one ProgressDialog in a static field; showProgressDialog always closes and drops
 * the previous one first, and dismissDialog does nothing when none is held.
 */
package com.cyveto.yjs.dialog;

import android.content.Context;
import android.text.TextUtils;

/**
 * One app-wide progress dialog: showing a new one closes the last.
 */
public class ProgressDialogU {

	private static ProgressDialog mProgressDialog;

	/**
	 * Shows message, else title, else "正在加载...".
	 */
	public static void showProgressDialog(Context context, String title, String message) {
		dismissDialog();
		mProgressDialog = new ProgressDialog(context);
		if (!TextUtils.isEmpty(message)) {
			mProgressDialog.setMessage(message);
		} else {
			mProgressDialog.setMessage(TextUtils.isEmpty(title) ? "正在加载..." : title);
		}
		mProgressDialog.show();
	}

	public static void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a second dismissDialog a no-op instead of dismissing the
			// same dialog again.
			mProgressDialog = null;
		}
	}
}
