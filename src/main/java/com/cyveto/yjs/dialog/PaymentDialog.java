/*
 * Each use subclasses it to supply onResult. The constructor builds a full-width dialog pinned to
 * the bottom and fills its list from payments through PayAdapter. The same payments list backs
 * both the adapter and the click handler, so a row's position indexes straight into it.
 */
package com.cyveto.yjs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.PayAdapter;
import com.cyveto.yjs.protocol.PAYMENT;

import java.util.ArrayList;

/**
 * Bottom sheet listing payment methods; tapping one closes it and hands it to onResult.
 */
public abstract class PaymentDialog {

	private Dialog mDialog;

	public PaymentDialog(Context context, final ArrayList<PAYMENT> payments) {
		View view = LayoutInflater.from(context).inflate(R.layout.payment_dialog, null);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		// The attributes are changed after setContentView and written back with setAttributes;
		// gravity and full width together make the dialog a sheet across the bottom edge.
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);
		mDialog.setCanceledOnTouchOutside(true);

		ListView list = (ListView) view.findViewById(R.id.payment_dialog_list);
		list.setAdapter(new PayAdapter(context, payments));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The sheet is dismissed before onResult runs, so it is already closed if onResult
				// opens another screen or dialog.
				mDialog.dismiss();
				onResult(payments.get(position));
			}
		});
	}

	public void show() {
		mDialog.show();
	}

	public abstract void onResult(PAYMENT payment);
}
