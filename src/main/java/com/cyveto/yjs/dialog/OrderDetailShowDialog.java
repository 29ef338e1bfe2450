/*
 * Builds the whole dialog in the constructor, adding one TextView per map in data to the list
 * container in the order given; the text is fixed at build time, and show only displays the
 * dialog.
 */
package com.cyveto.yjs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * A title over one "name：value" line per entry of data, read under keys[0] and keys[1]. A tap
 * anywhere closes it.
 */
public class OrderDetailShowDialog {

	private Dialog mDialog;

	public OrderDetailShowDialog(Context context, String title, ArrayList<Map<String, String>> data, String[] keys) {
		View view = LayoutInflater.from(context).inflate(R.layout.order_detail_show_dialog, null);
		((TextView) view.findViewById(R.id.order_detail_show_title)).setText(title);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.order_detail_show_list);
		for (Map<String, String> row : data) {
			TextView line = new TextView(context);
			// keys needs at least two entries: the key of the label first, then the key of the
			// value.
			line.setText(row.get(keys[0]) + "：" + row.get(keys[1]));
			line.setTextColor(0xff333333);
			// Padding is in pixels: 8 above and 8 below each line.
			line.setPadding(0, 8, 0, 8);
			list.addView(line);
		}
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		// The click listener is on the root view, and this is what makes a tap inside the dialog
		// close it; the outside-touch setting above covers taps elsewhere.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}
}
