/*
 * Builds a titleless platform Dialog around the bee_dialog layout and exposes its two buttons as
 * plain views. Callers attach click listeners to them and dismiss the dialog themselves.
 */
package com.braneza.BeeFramework.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyveto.yjs.R;

/**
 * A confirm dialog: an optional title, a message and the positive/negative buttons, whose actions
 * the caller sets. onDismiss runs for every way of closing it.
 */
public class MyDialog {

	private Dialog mDialog;
	/**
	 * No listener is set here, so a button does nothing, not even close the dialog, until the
	 * caller gives it one.
	 */
	public View positive;
	public View negative;

	public MyDialog(Context context, String title, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.bee_dialog, null);
		TextView titleView = (TextView) view.findViewById(R.id.bee_dialog_title);
		// A null title hides the title row; an empty string keeps the row visible but blank.
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		((TextView) view.findViewById(R.id.bee_dialog_message)).setText(message);
		positive = view.findViewById(R.id.bee_dialog_positive);
		negative = view.findViewById(R.id.bee_dialog_negative);

		mDialog = new Dialog(context);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is added.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Subclasses override onDismiss below rather than setting their own listener,
				// which would replace this one.
				MyDialog.this.onDismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public void onDismiss() {
	}
}
