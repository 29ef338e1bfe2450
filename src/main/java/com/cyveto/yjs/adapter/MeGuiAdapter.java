/*
 * Shows items three per row, with every row at least a quarter of the list view's height. getCount
 * pads the list to at least four rows. The item for slot k of a row is dataList[position * 3 + k],
 * and slots past the end of the data stay invisible. createCellView builds each row by adding
 * three gui_goods views to a me_gui_item layout. createCellHolder then picks those views up by
 * child index.
 */
package com.cyveto.yjs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.GuiGoods;
import com.cyveto.yjs.protocol.GOODS_GUI;
import com.cyveto.yjs.util.Utility;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class MeGuiAdapter extends BeeBaseAdapter{
	private int itemHeight = -1;
	public MeGuiAdapter(Context context, ArrayList<GOODS_GUI> data) {
		super(context, data);
		

	}

	/**
	 * Row count is size divided by 3, rounded up, with a minimum of 4. For example, 7 items give 3
	 * rows, padded to 4; 14 items give 5 rows. A null list gives 4 empty rows.
	 */
	public int getCount(){
		int count = 0;
		if(dataList != null){
			if(dataList.size() % 3 > 0){
				count = (dataList.size() / 3) + 1;
			}else {
				count = dataList.size() / 3;
			}
		}
		//补齐到4个item
		if(count < 4){
			count = 4;
		}
		return count;
	};
	
	protected BeeCellHolder createCellHolder(View cell) {
		
		Holder holder = new Holder();
		
		// Assumes the three added gui_goods views are the row's first children, and that the root
		// of gui_goods inflates as a GuiGoods.
		holder.goods1 = (GuiGoods) ((LinearLayout)cell).getChildAt(0);
		holder.goods2 = (GuiGoods) ((LinearLayout)cell).getChildAt(1);
		holder.goods3 = (GuiGoods) ((LinearLayout)cell).getChildAt(2);
		
		return holder;
	}

	@Override
	protected View bindData(int position, View cell, ViewGroup parent, BeeCellHolder h) {
		Holder holder = (Holder)h;
		if(dataList != null){
			if(position * 3 < dataList.size() ){
				holder.goods1.setVisibility(View.VISIBLE);
				GOODS_GUI goods = (GOODS_GUI) dataList.get(position * 3);
				holder.goods1.bindData(goods);
			}else{
				// INVISIBLE rather than GONE, so a partly filled or padding row keeps its
				// three-column spacing.
				holder.goods1.setVisibility(View.INVISIBLE);
			}
			if(position * 3 + 1 < dataList.size()  ){
				holder.goods2.setVisibility(View.VISIBLE);
				GOODS_GUI goods = (GOODS_GUI) dataList.get(position * 3 + 1);
				holder.goods2.bindData(goods);
			}else{
				holder.goods2.setVisibility(View.INVISIBLE);
			}
			if(position * 3 + 2 < dataList.size() ){
				holder.goods3.setVisibility(View.VISIBLE);
				GOODS_GUI goods = (GOODS_GUI) dataList.get(position * 3 + 2);
				holder.goods3.bindData(goods);
			}else{
				holder.goods3.setVisibility(View.INVISIBLE);
			}
		}
		return cell;
	}
	
	@Override
	public View createCellView() {
		if(itemHeight < 0){
			// Requires mContext to be an Activity whose layout contains R.id.listview, with the
			// height divided into four rows minus 2 px. If the list has not been laid out yet,
			// height 0 gives -2. That stays negative, so it is measured again when the next cell
			// is created.
			itemHeight = ((Activity)mContext).findViewById(R.id.listview).getHeight() / 4 -2;
		}
		
		LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.me_gui_item, null);
		ll.setMinimumHeight(itemHeight);
		
		// One params object is shared by all three children, so they get equal weight-1 shares and
		// 25dp side margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1.0f;
		lp.leftMargin = Utility.dip2px(mContext, 25);
		lp.rightMargin = Utility.dip2px(mContext, 25);
		
		ll.addView(mInflater.inflate(R.layout.gui_goods, null), lp);
		ll.addView(mInflater.inflate(R.layout.gui_goods, null), lp);
		ll.addView(mInflater.inflate(R.layout.gui_goods, null), lp);

		return ll;
	}

	protected class Holder extends BeeCellHolder {
		GuiGoods goods1;
		GuiGoods goods2;
		GuiGoods goods3;

	}
}
