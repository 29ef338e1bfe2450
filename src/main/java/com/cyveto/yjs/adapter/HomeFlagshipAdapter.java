/*
 * Shows flagship brand rows, each with a web-loaded photo and a name. Tapping a row opens
 * FlagshipContentActivity with the brand's id, name and bbsurl. The photo's size is set once per
 * cell in createCellHolder: full width, with a height that is a fixed fraction of the screen's
 * shorter side minus 10 dp on each side.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.FlagshipContentActivity;
import com.cyveto.yjs.protocol.FLAGSHIP;
import com.cyveto.yjs.util.Utility;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class HomeFlagshipAdapter extends BeeBaseAdapter {

	public HomeFlagshipAdapter(Context c, ArrayList<FLAGSHIP> dataList) {
		super(c, dataList);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {

		Holder holder = new Holder();

		holder.photo = (WebImageView) cellView.findViewById(R.id.photo);
		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.discount = (TextView) cellView.findViewById(R.id.discount);

		// Done in createCellHolder so each cell is sized once rather than on every bind; the
		// discount view also stays hidden for these rows.
		ViewGroup.LayoutParams linearParams = holder.photo.getLayoutParams();
		linearParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		linearParams.height = getPhotoHeight(0.47682118f);

		holder.photo.setLayoutParams(linearParams);
		holder.discount.setVisibility(View.GONE);

		return holder;
	}

	protected int getPhotoHeight(float dimen) {
		// Subtracts 10 dp for each side, then adds 0.5 before truncating, which rounds: w * dimen
		// of 324.6 becomes 325, and 324.2 becomes 324.
		int w = getDisplayMetricsWidth() - Utility.dip2px(mContext, 10.0f) * 2;
		return (int) (w * dimen + 0.5f);
	}

	protected int getDisplayMetricsWidth() {

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// Taking the shorter side keeps the photo height the same in portrait and landscape.
		return Math.min(width, height);
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder cellHolder) {

		Holder holder = (Holder) cellHolder;
		final FLAGSHIP flagship = (FLAGSHIP) dataList.get(position);

		holder.photo.setImageWithURL(mContext, flagship.goodbrand_img, R.drawable.default_image_9);
		holder.name.setText(flagship.goodbrand_name);
	
		// A new listener is set on every bind, so a recycled row opens the brand it now shows,
		// captured through the final flagship.
		cellView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, FlagshipContentActivity.class);
				it.putExtra("id", flagship.goodbrand_id);
				it.putExtra("title", flagship.goodbrand_name);
				it.putExtra("bbsurl", flagship.bbsurl);
				mContext.startActivity(it);
			}

		});

		return cellView;
	}

	@Override
	public View createCellView() {
		View view = mInflater.inflate(R.layout.home_new_item, null);
		return view;
	}

	protected class Holder extends BeeCellHolder {
		public WebImageView photo;
		public TextView name, discount;
	}

}
