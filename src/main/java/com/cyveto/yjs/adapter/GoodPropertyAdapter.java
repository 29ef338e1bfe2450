/*
 * Builds two-column attribute rows through BeeBaseAdapter. The holder caches the name and value
 * views once per inflated row, and bindData copies one GOODS_ATTR into them for each position.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.GOODS_ATTR;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

/**
 * The goods' basic parameters, one name / value pair a row.
 */
public class GoodPropertyAdapter extends BeeBaseAdapter {

	public GoodPropertyAdapter(Context c, ArrayList<GOODS_ATTR> dataList) {
		super(c, dataList);
	}

	class Holder extends BeeCellHolder {
		TextView name;
		TextView value;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.value = (TextView) cellView.findViewById(R.id.value);
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
		Holder holder = (Holder) h;
		// The cast relies on the constructor's list type; only GOODS_ATTR items are expected.
		GOODS_ATTR attr = (GOODS_ATTR) dataList.get(position);
		holder.name.setText(attr.name);
		holder.value.setText(attr.value);
		return cellView;
	}

	@Override
	public View createCellView() {
		// The row is inflated without a parent, so the list sets its layout params.
		return mInflater.inflate(R.layout.good_property_adapter, null);
	}
}
