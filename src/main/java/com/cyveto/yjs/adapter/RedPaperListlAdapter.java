/*
 * Lists REDPAPER_INFO entries as cards with type, price, info, range and times. One flag set
 * through setBgImageType applies to every row. A value of 0 draws the usable look, and any other
 * value draws the disabled look with a stamp picked from each entry's status. The background, all
 * colours and the stamp's visibility are set on every bind, so reused rows never keep the other
 * look.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.REDPAPER_INFO;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class RedPaperListlAdapter extends BeeBaseAdapter
{
	/**
	 * Shared by all rows: 0 means usable, anything else means disabled. setBgImageType does not
	 * refresh the list, so callers must call notifyDataSetChanged afterwards.
	 */
	private int imgege_type = 0;
	public RedPaperListlAdapter(Context c,ArrayList<REDPAPER_INFO> dataList)
	{
		super(c,dataList);
		// Field initializers run before this line, so the usable price colour ends up as
		// R.color.style, not the parsed default.
		TEXT_PRICE_COLOR_E = c.getResources().getColor(R.color.style);
	}
	
	public void setBgImageType(int etType){
		this.imgege_type = etType;
	}
	
	@Override
	protected BeeCellHolder createCellHolder(View cellView)
	{
		ViewHolder holder = new ViewHolder();
		holder.content_view = cellView.findViewById(R.id.content_view);
		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.price_unit = (TextView) cellView.findViewById(R.id.price_unit);
		holder.price = (TextView) cellView.findViewById(R.id.price);
		holder.info = (TextView) cellView.findViewById(R.id.info);
		holder.range = (TextView) cellView.findViewById(R.id.range);
		holder.date = (TextView) cellView.findViewById(R.id.date);
		holder.state = (ImageView) cellView.findViewById(R.id.state);
		return holder;
	}
	
	private final int TEXT_COLOR_E = Color.parseColor("#444444");
	private final int TEXT_COLOR_D = Color.parseColor("#d9ccc7");
	
	private int TEXT_PRICE_COLOR_E = Color.parseColor("#444444");
	private final int TEXT_PRICE_COLOR_D = Color.parseColor("#888888");

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h)
	{
		ViewHolder holder = (ViewHolder)h;
		REDPAPER_INFO info = (REDPAPER_INFO)dataList.get(position);
		
		holder.name.setText(info.type);
		// price_unit's text is never set here, so the sign is dropped from the value, for example
		// ￥10 becomes 10. value must not be null.
		holder.price.setText(info.value.replace("￥", ""));
		holder.info.setText(info.info);
		holder.range.setText(info.use_range);
		holder.date.setText(info.times);
		
		if(this.imgege_type == 0){
			holder.content_view.setBackgroundResource(R.drawable.redpaper_able);
			holder.price_unit.setTextColor(TEXT_PRICE_COLOR_E);
			holder.price.setTextColor(TEXT_PRICE_COLOR_E);
			holder.name.setTextColor(TEXT_COLOR_E);
			holder.info.setTextColor(TEXT_COLOR_E);
			holder.range.setTextColor(TEXT_COLOR_E);
			holder.date.setTextColor(TEXT_COLOR_E);
			
			// GONE hides a stamp left over from a disabled row this view showed before.
			holder.state.setVisibility(View.GONE);
		}
		else{
			holder.content_view.setBackgroundResource(R.drawable.redpaper_disable);
			holder.price_unit.setTextColor(TEXT_PRICE_COLOR_D);
			holder.price.setTextColor(TEXT_PRICE_COLOR_D);
			holder.name.setTextColor(TEXT_COLOR_D);
			holder.info.setTextColor(TEXT_COLOR_D);
			holder.range.setTextColor(TEXT_COLOR_D);
			holder.date.setTextColor(TEXT_COLOR_D);
			
			// A status of 0 picks the redpaper_dateout stamp, and any other status picks
			// redpaper_useout.
			holder.state.setImageResource(info.status == 0 ? R.drawable.redpaper_dateout : R.drawable.redpaper_useout);
			holder.state.setVisibility(View.VISIBLE);
		}
		
		return null;
	}
	
	@Override
	public View createCellView()
	{
		return mInflater.inflate(R.layout.redpaper_list_item, null);
	}
	
	class ViewHolder extends BeeCellHolder{
		View content_view;
		TextView name;
		TextView price_unit;
		TextView price;
		TextView info;
		TextView range;
		TextView date;
		ImageView state;
	}
}
