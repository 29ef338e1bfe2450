/*
 * Lists plain string values as rows and marks those equal to the chosen value. A matching row gets
 * the selected text color and a visible select_flag; every other row gets the normal color and the
 * flag is removed from layout.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class GoodsListFilterChildAdapter extends BeeBaseAdapter {

	/**
	 * Null means no row is marked. Matching uses equals, so duplicate strings in the list are all
	 * marked together.
	 */
	private String selectValue;
	private final int COLOR_N = Color.parseColor("#242424");
	private final int COLOR_P = Color.parseColor("#6e005f");
	
	public GoodsListFilterChildAdapter(Context c, ArrayList<String> dataList) {
		super(c, dataList);
	}

	class Holder extends BeeCellHolder {
		public TextView name;
		public View select_flag;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {

		Holder holder = new Holder();

		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.select_flag = cellView.findViewById(R.id.select_flag);

		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder cellHolder) {

		Holder holder = (Holder) cellHolder;
		String value = (String) dataList.get(position);

		holder.name.setText(value);

		// Both branches set the color and the flag, so a recycled row never keeps the look of the
		// row it showed before.
		if (selectValue != null && selectValue.equals(value)) {
			holder.name.setTextColor(COLOR_P);
			holder.select_flag.setVisibility(View.VISIBLE);
		} else {
			holder.name.setTextColor(COLOR_N);
			holder.select_flag.setVisibility(View.GONE);
		}

		return cellView;
	}

	@Override
	public View createCellView() {
		View view = mInflater.inflate(R.layout.goods_list_filter_item_c, null);
		return view;
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows so the mark moves at once; passing null clears
	 * it.
	 */
	public void selectItem(String value) {
		this.selectValue = value;
		this.notifyDataSetChanged();
	}

}
