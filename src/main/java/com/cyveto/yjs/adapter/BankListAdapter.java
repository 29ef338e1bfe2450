/*
 * Binds a list of BANK records to single-text rows through BeeBaseAdapter's inflate-and-bind
 * cycle, using the bank_list_adapter layout.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.BANK;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

/**
 * One row per BANK: its name, in the row's bank_item_text, which BankListActivity reads on a tap.
 */
public class BankListAdapter extends BeeBaseAdapter {

	public BankListAdapter(Context c, ArrayList<BANK> dataList) {
		super(c, dataList);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		// There is no holder, so bindData looks up the text view on every bind.
		return null;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
		((TextView) cellView.findViewById(R.id.bank_item_text)).setText(((BANK) dataList.get(position)).bank_name);
		return cellView;
	}

	@Override
	public View createCellView() {
		// The row is inflated without a parent, so the list supplies layout params when it
		// attaches the row.
		return mInflater.inflate(R.layout.bank_list_adapter, null);
	}
}
