/*
 * Wraps a dialog built from buy_tip_dialog. The same click handler serves both buttons, and the
 * registered listener is told only about 确定.
 */
package com.cyveto.yjs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cyveto.yjs.R;

/**
 * A tip shown before a buy: the tip image (none for 0), a "don't show again" box and the buttons.
 * Only 确定 reports, with the box's state; 取消, Back or a touch outside just close it.
 */
public class BuyTipDialog implements View.OnClickListener {

	public interface OnResultListener {
		void onResult(int result, boolean remember);
	}

	private Dialog mDialog;
	private CheckBox remember;
	private OnResultListener onResultListener;

	public BuyTipDialog(Context context, int tipRes) {
		View view = LayoutInflater.from(context).inflate(R.layout.buy_tip_dialog, null);
		ImageView tip = (ImageView) view.findViewById(R.id.tip);
		// A resource of 0 removes the image view from the layout instead of showing it empty.
		if (tipRes != 0) {
			tip.setImageResource(tipRes);
		} else {
			tip.setVisibility(View.GONE);
		}
		remember = (CheckBox) view.findViewById(R.id.remember);
		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	public void show() {
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the listener runs, on either button.
		mDialog.dismiss();
		if (v.getId() == R.id.ok && onResultListener != null) {
			// The result code is always 1; remember is the checkbox state at that moment.
			onResultListener.onResult(1, remember.isChecked());
		}
	}
}
