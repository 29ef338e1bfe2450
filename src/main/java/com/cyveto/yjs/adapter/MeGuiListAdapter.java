/*
 * Lists one item per row, showing photo, name, stock with unit, and up to three optional price
 * lines. The sale price appears only when the item can be sold alone. The buy price appears only
 * when buyorno is 1. An end date appears only when buyorno is 1 and bianxiantime is positive.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.GOODS_GUI;
import com.cyveto.yjs.util.Util;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class MeGuiListAdapter extends BeeBaseAdapter implements View.OnClickListener{

	public MeGuiListAdapter(Context context, ArrayList<GOODS_GUI> data) {
		super(context, data);
	}
	
	/**
	 * Returns 0 for a null list instead of failing.
	 */
	public int getCount(){
		int count = 0;
		if(dataList != null){
			count = dataList.size();
		}
		return count;
		
	}
	
	protected BeeCellHolder createCellHolder(View cell) {
		Holder holder = new Holder();
		holder.photo = (WebImageView) cell.findViewById(R.id.photo);
		holder.name = (TextView) cell.findViewById(R.id.name);
		holder.price_in = (TextView) cell.findViewById(R.id.price_in);
		holder.price_out = (TextView) cell.findViewById(R.id.price_out);
		holder.price_out_date = (TextView) cell.findViewById(R.id.price_out_date);
		holder.num = (TextView) cell.findViewById(R.id.num);
		
		// Each price label's parent container is kept, so a whole price line, label included, can
		// be hidden as a unit.
		holder.price_in_view = (View)holder.price_in.getParent();
		holder.price_out_view = (View)holder.price_out.getParent();
		holder.price_out_date_view = (View)holder.price_out_date.getParent();
		
		holder.not_sale = cell.findViewById(R.id.not_sale);
		
		// Set once per cell, because the image ratio does not depend on the row's item.
		holder.photo.setHwRate(1.33f);
		
		return holder;
	}

	@Override
	protected View bindData(int position, View cell, ViewGroup parent, BeeCellHolder h) {
		Holder holder = (Holder)h;
		GOODS_GUI goods = (GOODS_GUI)dataList.get(position);
		holder.photo.setImageWithURL(mContext,goods.productimg, R.drawable.default_image);
		holder.name.setText(goods.productname);
		// Joins usestock and unit with no separator between them.
		holder.num.setText(goods.usestock + goods.unit);
		
		// is_alone_sale 0 shows the not_sale marker in place of the sale price. Any other value
		// shows the price.
		if(goods.is_alone_sale == 0){
			//  不能单卖时
			holder.not_sale.setVisibility(View.VISIBLE);
			holder.price_in_view.setVisibility(View.GONE);
		}else{
			holder.not_sale.setVisibility(View.GONE);
			holder.price_in_view.setVisibility(View.VISIBLE);
			holder.price_in.setText("￥" + goods.saleprice);
		}
		
		
		//可放码
		if(1 == goods.buyorno){
			holder.price_out_view.setVisibility(View.VISIBLE);
			holder.price_out.setText("￥" + goods.buyprice);
		}else{
			holder.price_out_view.setVisibility(View.GONE);
		}
		//可边卖
		if(1 == goods.buyorno && goods.bianxiantime > 0){
			holder.price_out_date_view.setVisibility(View.VISIBLE);
			holder.price_out_date.setText(Util.formatTime(goods.bianxiantime, "yyyy-MM-dd") + "止");
		}else{
			holder.price_out_date_view.setVisibility(View.GONE);
		}
		
		return cell;
	}
	
	@Override
	public View createCellView() {
		
		View cellView = mInflater.inflate(R.layout.me_gui_item2, null);
	
		return cellView;
	}

	protected class Holder extends BeeCellHolder {
		WebImageView photo;
		TextView name;
		TextView price_in;
		TextView price_out;
		TextView price_out_date;
		TextView num;
		
		View price_in_view;
		View price_out_view;
		View price_out_date_view;
		
		View not_sale;
	}
	
	@Override
	public void onClick(View v) {
		GOODS_GUI data = (GOODS_GUI) v.getTag();
	}

}
