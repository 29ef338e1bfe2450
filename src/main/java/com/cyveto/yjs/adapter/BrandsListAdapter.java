/*
 * Lays brand logos out two to a row and opens a goods list filtered by brand when a logo is
 * tapped. getCount gives the row count, bindData maps a row to its slice of dataList, and each
 * image view keeps its BRANDS item in its tag for onClick to read.
 */
package com.cyveto.yjs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.BRANDS;
import com.cyveto.yjs.protocol.FILTER;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class BrandsListAdapter extends BeeBaseAdapter implements View.OnClickListener{
	public BrandsListAdapter(Context c, ArrayList dataList) {
		super(c,dataList);
	}
	
	@Override
	public int getCount() {
		// The row count is the brand count divided by two and rounded up: 5 brands give 2 + 1 = 3
		// rows, and 4 give 2.
		return dataList.size()%2>0?(dataList.size()/2+1):dataList.size()/2;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.brands_view_one = cellView.findViewById(R.id.brands_view_one);
		holder.brands_view_two = cellView.findViewById(R.id.brands_view_two);
		holder.brands_photo_one = (WebImageView) cellView.findViewById(R.id.brands_photo_one);
		holder.brands_photo_two = (WebImageView) cellView.findViewById(R.id.brands_photo_two);
		// This adapter is the one listener for both image views of every row; the tag set in
		// bindData tells them apart.
		holder.brands_photo_one.setOnClickListener(this);
		holder.brands_photo_two.setOnClickListener(this);
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
		Holder holder = (Holder) h;
		final int cellCount = 2;
		// For row 2 of 5 brands, distance is 5 - 4 = 1, so the slice is subList(4, 5) and only the
		// first slot is filled.
		int distance = dataList.size() - position * cellCount;
		List<BRANDS> itemList = dataList.subList(position * cellCount,position * cellCount + (distance < cellCount ? distance: cellCount));
		if (itemList != null && itemList.size()>0) {
			holder.brands_photo_one.setImageWithURL(mContext,itemList.get(0).url,R.drawable.default_image);
			holder.brands_photo_one.setTag(itemList.get(0));
			if (itemList.size()>1) {
				holder.brands_view_two.setVisibility(View.VISIBLE);
				holder.brands_photo_two.setImageWithURL(mContext, itemList.get(1).url,R.drawable.default_image);
				holder.brands_photo_two.setTag(itemList.get(1));
			} else {
				// INVISIBLE hides the empty second slot but keeps its space in the row.
				holder.brands_view_two.setVisibility(View.INVISIBLE);
			}
		}
		return cellView;
	}

	@Override
	public View createCellView() {
		View cellView = mInflater.inflate(R.layout.brands_list_item, null);
		return cellView;
	}
	
	
	public class Holder extends BeeCellHolder {
		public View brands_view_one;
		public View brands_view_two;
		public WebImageView brands_photo_one;
		public WebImageView brands_photo_two;
	}

	@Override
	public void onClick(View v) {
		BRANDS brands = (BRANDS) v.getTag();
		if (brands != null) {
			try {
				Intent intent = new Intent(mContext, GoodsListActivity.class);
				FILTER filter = new FILTER();
				filter.brand_id = brands.brand_id;
				// The goods list gets the filter as a JSON string, the brand name as its title,
				// and the brand goods endpoint as its request URL; the transition call needs
				// mContext to be an Activity.
				intent.putExtra("filter", filter.toJson().toString());
				intent.putExtra("title", brands.brand_name);
				intent.putExtra("request_url", ProtocolConst.BRANDS_GOODS);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			} catch (Exception e) {
			}
		}
	}

}
