/*
 * Wraps a dialog with a reason field and two buttons that share one click handler. Subclasses
 * implement onResult to receive the reason.
 */
package com.cyveto.yjs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cyveto.yjs.R;
import com.braneza.BeeFramework.view.ToastView;

/**
 * Asks why a pickup is cancelled. 确定 with a reason closes the dialog and hands the reason to
 * onResult; with none it asks for one. 取消 just closes.
 */
public abstract class CancelTakeGoodsDialog implements View.OnClickListener {

	private Dialog mDialog;
	private EditText reason;

	public CancelTakeGoodsDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.cancel_take_goods_dialog, null);
		reason = (EditText) view.findViewById(R.id.cancel_take_goods_reason);
		view.findViewById(R.id.cancel_take_goods_ok).setOnClickListener(this);
		view.findViewById(R.id.cancel_take_goods_cancel).setOnClickListener(this);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
	}

	public void show() {
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The reason is trimmed, so text made only of spaces counts as empty.
		String text = reason.getText().toString().trim();
		// With no reason, 确定 shows a toast and leaves the dialog open.
		if (v.getId() == R.id.cancel_take_goods_ok && text.length() == 0) {
			new ToastView(mDialog.getContext(), "请输入取消原因").show();
			return;
		}
		mDialog.dismiss();
		// Only 确定 calls onResult, and always with a non-empty trimmed reason.
		if (v.getId() == R.id.cancel_take_goods_ok) {
			onResult(text);
		}
	}

	public abstract void onResult(String cancel_reason);
}
