/*
 * Binds each ATTRIBUTE in the list to one row showing its name and selected value, with the two
 * text views looked up once per cell and kept in a Holder.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ATTRIBUTE;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class GoodsListFilterAdapter extends BeeBaseAdapter {

	public GoodsListFilterAdapter(Context c, ArrayList<ATTRIBUTE> dataList) {
		super(c, dataList);
	}

	class Holder extends BeeCellHolder {
		public TextView name, value;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {

		Holder holder = new Holder();

		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.value = (TextView) cellView.findViewById(R.id.value);

		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder cellHolder) {

		// The holder comes from createCellHolder for this same cell, so the cast holds; positions
		// index straight into dataList.
		Holder holder = (Holder) cellHolder;
		ATTRIBUTE attribute = (ATTRIBUTE) dataList.get(position);

		holder.name.setText(attribute.attr_name);
		holder.value.setText(attribute.attr_value_select);

		return cellView;
	}

	@Override
	public View createCellView() {
		View view = mInflater.inflate(R.layout.goods_list_filter_item, null);
		return view;
	}

}
