/*
 * Adapts a raw list to a ListView through three subclass hooks: createCellView builds a cell,
 * createCellHolder wraps its subviews, and bindData fills them for a position. getView runs the
 * first two only for a fresh cell and bindData on every call, reaching the holder through the
 * view's tag.
 */
package com.braneza.BeeFramework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over dataList. A cell view is created once with its holder, kept in the view's
 * tag, and re-bound for every position it is reused at.
 */
public abstract class BeeBaseAdapter extends BaseAdapter {

	/**
	 * Public and raw, so callers may swap or edit it, after which notifyDataSetChanged is needed;
	 * null counts as an empty list.
	 */
	public ArrayList dataList;
	protected Context mContext;
	protected LayoutInflater mInflater;

	public BeeBaseAdapter(Context context, ArrayList dataList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	protected abstract BeeCellHolder createCellHolder(View cellView);

	protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder holder);

	public abstract View createCellView();

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cellView, ViewGroup parent) {
		BeeCellHolder holder;
		if (cellView == null) {
			cellView = createCellView();
			holder = createCellHolder(cellView);
			if (holder != null) {
				cellView.setTag(holder);
			}
		} else {
			// Null when createCellHolder returned null for this cell, so bindData must accept a
			// null holder.
			holder = (BeeCellHolder) cellView.getTag();
		}
		if (holder != null) {
			// Recorded so listeners set up once in the holder can tell which row they now stand
			// for.
			holder.position = position;
		}
		bindData(position, cellView, parent, holder);
		return cellView;
	}

	public static class BeeCellHolder {
		public int position;
	}
}
