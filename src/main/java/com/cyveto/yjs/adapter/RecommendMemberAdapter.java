/*
 * Lists RECOMMEND_MEMBER entries, one row each with the user name, registration time, order count
 * and goods amount. createCellHolder looks up the four TextViews once per row view. bindData fills
 * them from the item at the given position.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.RECOMMEND_MEMBER;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class RecommendMemberAdapter extends BeeBaseAdapter
{
	
	public RecommendMemberAdapter(Context c,ArrayList<RECOMMEND_MEMBER> dataList)
	{
		super(c,dataList);
	}
	
	@Override
	protected BeeCellHolder createCellHolder(View cellView)
	{
		Holder holder = new Holder();
		holder.reg_user_name = (TextView) cellView.findViewById(R.id.reg_user_name);
		holder.reg_time = (TextView) cellView.findViewById(R.id.reg_time);
		holder.reg_orderscount = (TextView) cellView.findViewById(R.id.reg_orderscount);
		holder.reg_amount = (TextView) cellView.findViewById(R.id.reg_amount);
		return holder;
	}
	
	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h)
	{
		Holder holder = (Holder) h;
		RECOMMEND_MEMBER recommend_member = (RECOMMEND_MEMBER) dataList.get(position);
		
		holder.reg_user_name.setText(recommend_member.reg_user_name);
		holder.reg_time.setText(recommend_member.reg_time_format);
		// The count is suffixed with 笔, so 5 shows as 5笔. The other fields arrive already
		// formatted.
		holder.reg_orderscount.setText(recommend_member.reg_orderscount + "笔");
		holder.reg_amount.setText(recommend_member.goods_amount_format);
		return cellView;
	}
	
	@Override
	public View createCellView()
	{
		return mInflater.inflate(R.layout.recommend_member_item, null);
	}
	/**
	 * Holds the four TextViews so rebinding a reused row skips the view lookups.
	 */
	class Holder extends BeeCellHolder
	{
		TextView reg_user_name;
		TextView reg_time;
		TextView reg_orderscount;
		TextView reg_amount;
	}
}
