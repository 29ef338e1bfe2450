/*
 * Lists BONUS items as rows with a name, a usage range, an end date and a check image that
 * reflects each item's isCheck flag. createCellView inflates the row layout, createCellHolder
 * finds its views, and bindData fills them for one position.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.BONUS;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class RedPacketsAdapter extends BeeBaseAdapter
{
	
	/**
	 * dataList is a raw ArrayList, and bindData casts each element to BONUS, so any other element
	 * type throws ClassCastException.
	 */
	public RedPacketsAdapter(Context c,ArrayList dataList)
	{
		super(c,dataList);
	}
	
	@Override
	protected BeeCellHolder createCellHolder(View cellView)
	{
		RedPacketsHolder cellHolder = new RedPacketsHolder();
		cellHolder.name = (TextView) cellView.findViewById(R.id.name);
		cellHolder.range = (TextView) cellView.findViewById(R.id.range);
		cellHolder.check = (ImageView) cellView.findViewById(R.id.check);
		cellHolder.date = (TextView) cellView.findViewById(R.id.date);
		return cellHolder;
	}
	
	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h)
	{
		BONUS bonus = (BONUS) dataList.get(position);
		RedPacketsHolder holder = (RedPacketsHolder)h;
		
		holder.name.setText(bonus.name);
		holder.range.setText(bonus.use_range);
		holder.date.setText(bonus.use_end_date_formated);
		// Both images are set explicitly because the row view may be reused from an item in the
		// other state.
		if(bonus.isCheck == true)
		{
			holder.check.setImageResource(R.drawable.check_p);
		}
		else
		{
			holder.check.setImageResource(R.drawable.check_n);
		}
		return null;
	}
	
	@Override
	public View createCellView()
	{
		return LayoutInflater.from(mContext).inflate(R.layout.red_packets_cell, null);
	}
	public class RedPacketsHolder extends BeeCellHolder
	{
		public TextView name;
		public TextView range;
		public ImageView check;
		public TextView date;
	}
}
