/*
 * Binds ZHUANCHANG entries to rows that show a logo, a brand name and a discount, with no
 * countdown. The photo height is set once per holder from a fixed ratio and the shorter screen
 * side. A click opens GoodsListActivity for that brand, marked with an "isbrands" extra and given
 * a filter that has only a brand id.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.ZHUANCHANG;
import com.cyveto.yjs.util.Utility;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class HomeNewAdapter extends BeeBaseAdapter {

	public HomeNewAdapter(Context context, ArrayList<ZHUANCHANG> dataList) {
		super(context, dataList);
	}
	
	protected class Holder extends BeeCellHolder{
		public WebImageView photo;
		public TextView name;
		public TextView discount;
		
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.photo = (WebImageView) cellView.findViewById(R.id.photo);
		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.discount = (TextView) cellView.findViewById(R.id.discount);
		
		ViewGroup.LayoutParams layoutParams = holder.photo.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		// The fixed ratio is height over width. For a usable width of 680, 680 * 0.47682118 =
		// 324.24, which rounds to 324 pixels.
		layoutParams.height = getPhotoHeight(0.47682118F);
		holder.photo.setLayoutParams(layoutParams);
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,
			BeeCellHolder cellHolder) {
		Holder holder = (Holder) cellHolder;
		final ZHUANCHANG zhuanchang = (ZHUANCHANG) dataList.get(position);
		
		holder.photo.setImageWithURL(mContext, zhuanchang.brand_logo, R.drawable.default_image_9);
		holder.name.setText(zhuanchang.brand_name);
		
		// The discount is left blank when zhekou is null or exactly "0".
		holder.discount.setText((zhuanchang.zhekou!=null && !zhuanchang.zhekou.equals("0"))?zhuanchang.zhekou:"");
		
		cellView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GoodsListActivity.class);
				// Any exception is swallowed and the activity still starts, carrying whatever
				// extras were set before it.
				try {
					FILTER filter = new FILTER();
					filter.brand_id = zhuanchang.brand_id;
					
					it.putExtra("isbrands", "brands");
					it.putExtra("title", zhuanchang.brand_name);
					it.putExtra("share_img", zhuanchang.brand_logo);
					// Unlike HomeHotAdapter, no filter type is set, and no end date or collected
					// flag is passed.
					it.putExtra("filter", filter.toJson().toString());
				} catch (Exception e) {
				}
				
				mContext.startActivity(it);
			}
		});

		return cellView;
	}

	public View createCellView() {
		return mInflater.inflate(R.layout.home_new_item, null);
	}

	protected int getPhotoHeight(float rate) {
		int width = getDisplayMetricsWidth();
		// Subtracts twice Utility.dip2px(mContext,10) from the shorter screen side, then adds 0.5
		// before truncating so that the height is rounded.
		width = width - Utility.dip2px(mContext,10) * 2;

		return (int) (width * rate + 0.5f);
	}

	protected int getDisplayMetricsWidth() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// The smaller side keeps the result the same in either orientation.
		return Math.min(width, height);
	}
}
