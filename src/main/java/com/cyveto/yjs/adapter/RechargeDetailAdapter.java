/*
 * Shows a list of RECHARGE records, one row each with its time, its value after a unit prefix, and
 * its status text coloured by status. getView inflates a row only when no recycled view is passed
 * in, and caches the three TextViews in the row's tag. It then refills every field on each call.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.RECHARGE;

import java.util.List;

public class RechargeDetailAdapter extends BaseAdapter {

	private Context context;
	public List<RECHARGE> list;
	private LayoutInflater inflater;
	private String yuan;
	private String yuan_unit;
	
	public Handler parentHandler;
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	/**
	 * The unit strings are read once here rather than once per row.
	 */
	public RechargeDetailAdapter(Context context, List<RECHARGE> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		yuan = context.getResources().getString(R.string.yuan);
		yuan_unit = context.getResources().getString(R.string.yuan_unit);
	}
	
	/**
	 * list is public and read directly. Callers that change it must call notifyDataSetChanged, and
	 * it must not be null.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so an item's id changes when items before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final RECHARGE recharge = (RECHARGE) getItem(position);
		if ( convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recharge_detail_item, null);
			//初始化
			holder.rech_time =(TextView) convertView.findViewById(R.id.rech_item_time);
			holder.rech_money =(TextView) convertView.findViewById(R.id.rech_item_money);
			holder.rech_remark =(TextView) convertView.findViewById(R.id.rech_item_remark);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call because a recycled row still shows its previous record.
		holder.rech_time.setText(recharge.time);
		holder.rech_money.setText(yuan_unit+recharge.value);
		holder.rech_remark.setText(recharge.status);
		
		// Only the credited status "已到账" gets the price colour; the others get the layout's grey.
		if(recharge.status.equals("已到账")){
			holder.rech_remark.setTextColor(context.getResources().getColor(R.color.price));
		}else{
			holder.rech_remark.setTextColor(Color.parseColor("#666666"));
		}
		
		return convertView;
	}

	/**
	 * Caches the row's views in the tag, so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		private TextView rech_time;  //时间
		private TextView rech_money; //金额
		private TextView rech_remark;  //状态
	}
}
