/*
 * Binds each SIMPLEGOODS to one promote row. The inflated layout's root fills itself in from the
 * goods, so no holder is kept.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.GooodsListPromoteItem;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class GoodsListPromoteAdapter extends BeeBaseAdapter {
	
	public GoodsListPromoteAdapter(Context c, ArrayList<SIMPLEGOODS> dataList) {
		super(c, dataList);	
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		return null;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder cellHolder) {
		
		// The cast requires the root of goods_list_promote_item to be a GooodsListPromoteItem.
		GooodsListPromoteItem item = (GooodsListPromoteItem)cellView;
		item.bindData((SIMPLEGOODS)dataList.get(position));

		return null;
	}

	@Override
	public View createCellView() {
		View view = mInflater.inflate(R.layout.goods_list_promote_item, null);
		return view;
	}

}
