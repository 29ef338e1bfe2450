/*
 * Extends Dialog with the app's dialog style and a layout holding the message view, which
 * setMessage fills, whether it is called before or after show.
 */
package com.cyveto.yjs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cyveto.yjs.R;

/**
 * A spinner with a message, shown while a request or page loads. Back cancels it; an outside
 * touch does not.
 */
public class ProgressDialog extends Dialog {

	private TextView messageView;

	public ProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_u_progress);
		setCanceledOnTouchOutside(false);
		messageView = (TextView) findViewById(R.id.dialog_u_progress_message);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
