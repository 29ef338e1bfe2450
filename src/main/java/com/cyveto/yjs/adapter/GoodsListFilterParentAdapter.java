/*
 * Lists ATTRIBUTE_GROUP rows labelled with name and count, and shades the background of the row
 * whose group_id equals selectId. selectItem sets that id and asks the list to rebind.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ATTRIBUTE_GROUP;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class GoodsListFilterParentAdapter extends BeeBaseAdapter {

	/**
	 * Starts at -1, so no row is shaded unless a group's id is -1.
	 */
	private int selectId = -1;
	private final int COLOR_N = Color.parseColor("#e2e2e2");
	private final int COLOR_P = Color.parseColor("#efefef");
	
	public GoodsListFilterParentAdapter(Context c, ArrayList<ATTRIBUTE_GROUP> dataList) {
		super(c, dataList);
	}

	class Holder extends BeeCellHolder {
		public TextView name;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {

		Holder holder = new Holder();

		holder.name = (TextView) cellView.findViewById(R.id.name);
			
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder cellHolder) {

		Holder holder = (Holder) cellHolder;
		ATTRIBUTE_GROUP attribute = (ATTRIBUTE_GROUP) dataList.get(position);
		
		// Label example: group_name "Size" with count 3 gives "Size(3)".
		holder.name.setText(String.format("%s(%d)", attribute.group_name, attribute.count));

		// Setting the background in both branches keeps a recycled row from carrying over the
		// selected shade.
		if (selectId == attribute.group_id) {
			cellView.setBackgroundColor(COLOR_P);
		} else {
			cellView.setBackgroundColor(COLOR_N);
		}
	
		return cellView;
	}

	@Override
	public View createCellView() {
		View view = mInflater.inflate(R.layout.goods_list_filter_item_p, null);
		return view;
	}

	public void selectItem(int selectId) {
		this.selectId = selectId;
		this.notifyDataSetChanged();
	}
}
