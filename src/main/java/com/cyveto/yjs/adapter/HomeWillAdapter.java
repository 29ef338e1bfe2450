/*
 * Shows one sale period per row: a colored date and start-time heading, a day/night image, and the
 * period's brands. The brands are laid out two per HomeWillItemItem, which is inflated fresh on
 * every bind.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.HomeWillItemItem;
import com.cyveto.yjs.protocol.GOODS_WILL;
import com.cyveto.yjs.protocol.GOODS_WILL_ITEM;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class HomeWillAdapter extends BeeBaseAdapter {

	public HomeWillAdapter(Context context, ArrayList<GOODS_WILL> data) {
		super(context, data);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		Holder holder = new Holder();
		holder.day_night = (WebImageView) cell.findViewById(R.id.day_night);
		holder.time_title = (TextView) cell.findViewById(R.id.time_title);
		holder.goods_list = (LinearLayout) cell.findViewById(R.id.goods_list);

		
		return holder;
	}

	@Override
	protected View bindData(int position, View cell, ViewGroup parent,
			BeeCellHolder holder) {
		Holder viewHolder = (Holder) holder;
		final GOODS_WILL goods_will = (GOODS_WILL) dataList.get(position);
		//灰色日期 + 粉红色的期数时间开售
		String title = "<font color = \"#575757\">"+goods_will.date+"</font>&nbsp;"
				+ "<font color = \"#b91a7d\">"+goods_will.periodtime+goods_will.time+"开售</font>";
		viewHolder.time_title.setText(Html.fromHtml(title));
		viewHolder.day_night.setImageWithURL(mContext, goods_will.img);
		// The cell may be recycled, so item views from its previous binding are removed before new
		// ones are added.
		viewHolder.goods_list.removeAllViews();
		// Steps by two. For 5 brands, rows are built at i = 0, 2 and 4, and the last row gets a
		// null second brand.
		for(int i=0;i<goods_will.zhuanchanglist.size();i+=2){
			HomeWillItemItem item = (HomeWillItemItem) mInflater.inflate(R.layout.home_will_item_item, null);
			
			GOODS_WILL_ITEM first = goods_will.zhuanchanglist.get(i);
			GOODS_WILL_ITEM second = null;
			if(i+1<goods_will.zhuanchanglist.size()){
				second  = goods_will.zhuanchanglist.get(i+1);
			}
			item.bindData(first, second);
			
			// Both collect views are forced visible after bindData, even on a row whose second
			// brand is null.
			item.collect1.setVisibility(View.VISIBLE);
			item.collect2.setVisibility(View.VISIBLE);
			
			viewHolder.goods_list.addView(item);
		}

		return cell;
	}

	@Override
	public View createCellView() {
		return mInflater.inflate(R.layout.home_will_item, null);
	}

	class Holder extends BeeCellHolder {
		public TextView time_title;
		public WebImageView day_night;
		public LinearLayout goods_list;
	}

}
