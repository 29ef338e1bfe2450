/*
 * Lays out a home list from a HomeModel_old. The first rows show hot-selling goods two per row in
 * HotSellingCell views, followed by one CategorySellingCell row per entry in categorygoodsList.
 * getView builds the views itself, based on the row kind that getItemViewRealType derives from the
 * two list sizes. getItemId gives a row's index within its own section.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.CategorySellingCell;
import com.cyveto.yjs.component.HotSellingCell;
import com.cyveto.yjs.model.HomeModel_old;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentAdapter extends BeeBaseAdapter {

	private HomeModel_old dataModel;
	
	public HomeFragmentAdapter(Context c, ArrayList dataList) {
		super(c, dataList);
	}
	
	/**
	 * Only this constructor sets dataModel, which getCount, getItemId, getItemViewRealType and
	 * getView all read.
	 */
	public HomeFragmentAdapter(Context c, HomeModel_old dataModel) {
		super(c, dataModel.playersList);
		this.dataModel = dataModel; 
	}
	

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		return null;
	}

	protected static final int TYPE_HOTSELL = 0;
	protected static final int TYPE_CATEGORYSELL = 1;
	protected static final int TYPE_HELPSELL = 2;

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns the position, so its values must stay below this count. Each row
		// therefore has its own type, and the list hands a recycled view back only to the row it
		// came from.
		return 1000;
	}
	
	@Override
	public int getCount() {
		// Example: 5 hot goods and 3 categories give ceil(5 / 2) = 3 hot rows plus 3 category
		// rows, so 6 rows.
		return (int)Math.ceil(dataModel.simplegoodsList.size()*1.0/2) + dataModel.categorygoodsList.size();
	}

	@Override
	public int getItemViewType(int position) {
		
		int type = position;
		
		return type;
	}
	
	public int getItemViewRealType(int position) {
		// With those sizes, positions 0 to 2 are TYPE_HOTSELL and 3 to 5 are TYPE_CATEGORYSELL.
		// Only a position of 6 or more, past getCount, would be TYPE_HELPSELL.
		return (position < (int)Math.ceil(dataModel.simplegoodsList.size()*1.0/2)) ? TYPE_HOTSELL 
				: (position < ((int)Math.ceil(dataModel.simplegoodsList.size()*1.0/2) + dataModel.categorygoodsList.size())) ? TYPE_CATEGORYSELL : TYPE_HELPSELL;
	}

	@Override
	public long getItemId(int position) {
		
		// Ids restart in each section: with 3 hot rows, position 4 gets id 1.
		long id = (position < (int)Math.ceil(dataModel.simplegoodsList.size()*1.0/2)) ? position 
				: (position < ((int)Math.ceil(dataModel.simplegoodsList.size()*1.0/2) + dataModel.categorygoodsList.size())) ? position - (int)Math.ceil(dataModel.simplegoodsList.size()*1.0/2) 
						:(position - (int)Math.ceil(dataModel.simplegoodsList.size()*1.0/2) - dataModel.categorygoodsList.size());

		return id;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder cellHolder) {
		return null;
	}

	@Override
	public View createCellView() {
		return null;
	}

	
	@Override
	public View getView(int position, View cellView, ViewGroup parent) {
		
		int type = getItemViewRealType(position);
		if (type == TYPE_HOTSELL) {
			// A new hot row is inflated and bound when there is no view to reuse or the offered
			// view is of another class. With 5 goods, position 2 gets num = 1 and binds subList(4,
			// 5).
			if (cellView == null || cellView.getClass() != HotSellingCell.class) {
			
				cellView = (HotSellingCell) LayoutInflater.from(mContext).inflate(R.layout.hotselling_cell, null);
				
				int num = dataModel.simplegoodsList.size() - position * 2;

				int share_num = 2;
				if (num < 2) {
					share_num = num;
				}
				List<SIMPLEGOODS> itemList = dataModel.simplegoodsList.subList(position*2, position*2+share_num);

				((HotSellingCell) cellView).bindData(itemList);
			
			}
		} else if (TYPE_CATEGORYSELL == type) {
			
			// Category rows are inflated fresh on every call and receive no data here.
			cellView = (CategorySellingCell) LayoutInflater.from(mContext).inflate(R.layout.categoryselling_cell, null);
		} 

		return cellView;
	}

}
