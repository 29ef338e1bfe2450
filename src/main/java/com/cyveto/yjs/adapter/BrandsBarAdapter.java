/*
 * Shows brand names in a bar where each cell is a bare TextView; the selected brand is drawn red
 * and the rest grey, and setSelectBrandsId changes the choice and redraws.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.BRANDS;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class BrandsBarAdapter extends BeeBaseAdapter{

	private final int COLOR_N = Color.parseColor("#797979");
	private final int COLOR_P = Color.parseColor("#e21818");
	private String selectBrandsId;
	public BrandsBarAdapter(Context c, ArrayList dataList) {
		super(c,dataList);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		return null;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,
			BeeCellHolder h) {
		TextView tv = (TextView) cellView;
		BRANDS brands = (BRANDS) dataList.get(position);
		tv.setText(brands.brand_name);
		// The cell carries its BRANDS item under tag_first, so any code reading that tag knows
		// which brand it shows.
		tv.setTag(R.id.tag_first, brands);

		// A null selectBrandsId matches no brand, while a null brand_id would throw here.
		if (brands.brand_id.equals(selectBrandsId)) {
			tv.setTextColor(COLOR_P);
		}else{
			tv.setTextColor(COLOR_N);
		}
		return cellView;
	}

	@Override
	public View createCellView() {
		View cellView = mInflater.inflate(R.layout.brands_toolbar_item, null);
		return cellView;
	}

	public void setSelectBrandsId(String selectBrandsId) {
		this.selectBrandsId = selectBrandsId;
		this.notifyDataSetChanged();
	}
}
