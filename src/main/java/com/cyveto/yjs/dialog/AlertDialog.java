/*
 * Wraps a platform Dialog showing one message. Every way of closing it ends in the overridable
 * onDismiss.
 */
package com.cyveto.yjs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;

/**
 * A message with one 确定 button. onDismiss() runs however the dialog closes (the button, Back or
 * an outside touch); callers override it to go on after the user has read the message.
 */
public class AlertDialog {

	private Dialog mDialog;

	public AlertDialog(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_u_alert, null);
		((TextView) view.findViewById(R.id.dialog_u_message)).setText(message);
		view.findViewById(R.id.dialog_u_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDialog is assigned before show can be called, so it is set by the time a click
				// arrives.
				mDialog.dismiss();
			}
		});
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		// Touching outside closes the dialog; through the dismiss listener it also reaches
		// onDismiss.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// This runs after every dismiss, including the 确定 button.
				AlertDialog.this.onDismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}

	/**
	 * Empty by default, so a dialog that is not subclassed just closes.
	 */
	public void onDismiss() {
	}
}
