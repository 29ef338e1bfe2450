/*
 * Lists RECOMMEND_MEMBER_RE records as rows showing subledger time, order number, order amount and
 * re_amount. createCellHolder finds the four TextViews once per row view. bindData copies the
 * record's strings into them and does no formatting of its own.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.RECOMMEND_MEMBER_RE;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class RecommendMemberReAdapter extends BeeBaseAdapter
{
	
	public RecommendMemberReAdapter(Context c,ArrayList<RECOMMEND_MEMBER_RE> dataList)
	{
		super(c,dataList);
	}
	
	@Override
	protected BeeCellHolder createCellHolder(View cellView)
	{
		Holder holder = new Holder();
		holder.subledgertime = (TextView) cellView.findViewById(R.id.subledgertime);
		holder.order_sn = (TextView) cellView.findViewById(R.id.order_sn);
		holder.order_amount = (TextView) cellView.findViewById(R.id.order_amount);
		holder.re_amount = (TextView) cellView.findViewById(R.id.re_amount);
		return holder;
	}
	
	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h)
	{
		Holder holder = (Holder) h;
		RECOMMEND_MEMBER_RE recommend_member_re = (RECOMMEND_MEMBER_RE) dataList.get(position);
		
		// The _format fields are shown as they are, so any date or amount formatting comes from
		// the record.
		holder.subledgertime.setText(recommend_member_re.subledgertime_format);
		holder.order_sn.setText(recommend_member_re.order_sn);
		holder.order_amount.setText(recommend_member_re.order_amount_format);
		holder.re_amount.setText(recommend_member_re.re_amount_format);
		
		return cellView;
	}
	
	@Override
	public View createCellView()
	{
		return mInflater.inflate(R.layout.recommend_member_re_item, null);
	}
	/**
	 * Caches the row's four TextViews between bindings.
	 */
	class Holder extends BeeCellHolder
	{
		TextView subledgertime;
		TextView order_sn;
		TextView order_amount;
		TextView re_amount;
	}
}
