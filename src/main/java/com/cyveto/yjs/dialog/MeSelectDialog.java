/*
 * Builds a dialog pinned to the bottom, whose radio group has one button per stock_info entry. It
 * keeps two pieces of state: position, the chosen stock line, and number, the chosen quantity.
 * Every change to either goes through refresh, which redraws the count, the unit price and the
 * total from the chosen line. Switching lines clamps number to the new line's limit, and plus and
 * minus keep it between 1 and that limit. Submitting closes the dialog and passes the line's
 * attr_id and position to the listener, if one was set.
 */
package com.cyveto.yjs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom dialog over a wardrobe item (the ME_GOODS_DETAIL data): pick one stock line and a
 * quantity from 1 to that line's usable number; 确定 reports them to the OnResultListener.
 */
public class MeSelectDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public interface OnResultListener {
		void onResult(String goods_sn, int number, int attr_id, int positionId);
	}

	private Dialog mDialog;
	private OnResultListener onResultListener;
	private String goods_sn;
	private JSONArray stock;
	private int position = 0;
	private int number = 1;
	private View priceRow, totalRow;
	private TextView price, total, numberView;

	public MeSelectDialog(Context context, JSONObject data) {
		View view = LayoutInflater.from(context).inflate(R.layout.me_select_dialog, null);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);
		mDialog.setCanceledOnTouchOutside(true);

		goods_sn = data.optString("goods_sn");
		stock = data.optJSONArray("stock_info");
		// A missing stock_info becomes an empty array, so the loop adds no buttons and the later
		// lookups by position return null instead of failing.
		if (stock == null) {
			stock = new JSONArray();
		}
		priceRow = view.findViewById(R.id.me_select_price_row);
		totalRow = view.findViewById(R.id.me_select_total_row);
		price = (TextView) view.findViewById(R.id.me_select_price);
		total = (TextView) view.findViewById(R.id.me_select_total);
		numberView = (TextView) view.findViewById(R.id.me_select_number);
		view.findViewById(R.id.me_select_minus).setOnClickListener(this);
		view.findViewById(R.id.me_select_plus).setOnClickListener(this);
		view.findViewById(R.id.me_select_submit).setOnClickListener(this);

		// Button ids are position + 1.
		RadioGroup attrs = (RadioGroup) view.findViewById(R.id.me_select_attrs);
		for (int i = 0; i < stock.length(); i++) {
			JSONObject item = stock.optJSONObject(i);
			RadioButton button = new RadioButton(context);
			button.setId(i + 1);
			button.setTextColor(0xff333333);
			button.setText(item.optString("attr_value") + "（可用" + item.optInt("usablenumber") + "）");
			attrs.addView(button);
		}
		attrs.setOnCheckedChangeListener(this);
		// The listener is already attached, so checking button 1 fires onCheckedChanged and sets
		// position to 0. With no lines nothing is checked, and position keeps its initial 0.
		if (stock.length() > 0) {
			attrs.check(1);
		}
		// Draws the starting state; with no stock lines the count shows 1 and both prices show
		// ￥0.00.
		refresh();
	}

	public void setOnResultListener(OnResultListener listener) {
		onResultListener = listener;
	}

	public void setPirceVisibility(int visibility) {
		priceRow.setVisibility(visibility);
	}

	public void setTotalVisibility(int visibility) {
		totalRow.setVisibility(visibility);
	}

	public void show() {
		mDialog.show();
	}

	/**
	 * The upper bound for number on the chosen line, never below 1. A line with usablenumber 0
	 * still allows one, and so does a missing line.
	 */
	private int usable() {
		JSONObject item = stock.optJSONObject(position);
		return item == null ? 1 : Math.max(1, item.optInt("usablenumber"));
	}

	private void refresh() {
		JSONObject item = stock.optJSONObject(position);
		// A line without unitprice, or no line at all, is priced at 0.
		double unit = item == null ? 0 : item.optDouble("unitprice", 0);
		numberView.setText(String.valueOf(number));
		price.setText(String.format("￥%.2f", unit));
		// For example, unitprice 12.5 and number 3 show ￥37.50.
		total.setText(String.format("￥%.2f", unit * number));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		position = checkedId - 1;
		// Keeps the quantity if the new line allows it and lowers it otherwise: number 5 on a line
		// with usablenumber 3 becomes 3.
		number = Math.min(number, usable());
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_select_minus:
			number = Math.max(1, number - 1);
			refresh();
			break;
		case R.id.me_select_plus:
			// Stops at the line's usable count, so pressing plus on a line with usablenumber 2
			// gives 1, 2, 2.
			number = Math.min(usable(), number + 1);
			refresh();
			break;
		case R.id.me_select_submit:
			mDialog.dismiss();
			JSONObject item = stock.optJSONObject(position);
			// With no stock lines, or no listener set, submitting only closes the dialog.
			if (item != null && onResultListener != null) {
				onResultListener.onResult(goods_sn, number, item.optInt("attr_id"), position);
			}
			break;
		}
	}
}
