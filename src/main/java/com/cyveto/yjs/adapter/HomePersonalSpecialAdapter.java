/*
 * Shows a list with one extra leading row. Row 0 lays out the ZHUANCHANG entries given to
 * setFirstItemDataList, each in its own FirstItem view with a countdown. Every later row shows one
 * GOODS_WILL entry from dataList: a coloured date and time note, then its zhuanchanglist placed
 * two per HomeWillItemItem. Each FirstItem created while binding row 0 goes into firstItemList.
 * timePulse refreshes the countdowns of those views and drops the ones no longer attached to a
 * parent. The leading block appears only if setFirstItemDataList received a non-empty list before
 * row 0 is bound.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.component.HomeWillItemItem;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.GOODS_WILL;
import com.cyveto.yjs.protocol.GOODS_WILL_ITEM;
import com.cyveto.yjs.protocol.ZHUANCHANG;
import com.cyveto.yjs.util.Utility;
import com.braneza.BeeFramework.Utils.MyTime;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePersonalSpecialAdapter extends BeeBaseAdapter {

	/**
	 * Null or empty hides the leading block in row 0.
	 */
	private ArrayList<ZHUANCHANG> firstItemDataList;

	public HomePersonalSpecialAdapter(Context context, ArrayList<GOODS_WILL> dataList) {
		super(context, dataList);
	}

	/**
	 * Grows each time row 0 is bound and shrinks only in timePulse, once a view has lost its
	 * parent.
	 */
	private ArrayList<FirstItem> firstItemList = new ArrayList<HomePersonalSpecialAdapter.FirstItem>();

	public void timePulse() {

		for (int i = 0; i < firstItemList.size(); i++) {

			FirstItem firstItem = firstItemList.get(i);
			// Views detached by removeAllViews in bindData end up here. The i-- makes the loop
			// stay on the element that moved into slot i.
			if (firstItem.cellView.getParent() == null) {
				firstItemList.remove(i--);
			} else if (firstItem.zhuanchang != null && firstItem.zhuanchang.promote_end_date > 0) {
				// The end date is multiplied by 1000 before MyTime.timeLeft. If the result has no
				// "leftTime" key, the whole countdown area is hidden.
				JSONObject object = MyTime.timeLeft(firstItem.zhuanchang.promote_end_date * 1000);
				
				try {
					if(object.has("leftTime")){
						firstItem.timelast.setVisibility(View.VISIBLE);
						firstItem.timelast_tv.setText("剩" + object.getString("leftTime"));
					}
					else{
						firstItem.timelast.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int getCount() {
		// One extra row for the leading block, so an empty dataList still gives a count of 1 and
		// row p above 0 shows dataList entry p - 1.
		return super.getCount() + 1;
	}

	class Holder extends BeeCellHolder {
		public View one;
		public View two;
		public TextView one_note;
		public TextView two_note;
		public LinearLayout one_list;
		public LinearLayout two_list;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.one = cellView.findViewById(R.id.one);
		holder.two = cellView.findViewById(R.id.two);
		holder.one_note = (TextView) cellView.findViewById(R.id.one_note);
		holder.two_note = (TextView) cellView.findViewById(R.id.two_note);
		holder.one_list = (LinearLayout) cellView.findViewById(R.id.one_list);
		holder.two_list = (LinearLayout) cellView.findViewById(R.id.two_list);

		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder cellHolder) {
		Holder holder = (Holder) cellHolder;

		if (position == 0) {
			holder.two.setVisibility(View.GONE);

			if (firstItemDataList != null && firstItemDataList.size() > 0) {
				holder.one.setVisibility(View.VISIBLE);

				// Clearing the layout first keeps a rebind of row 0 from adding duplicate views;
				// the old FirstItems stay in firstItemList until timePulse sees they have no
				// parent.
				holder.one_list.removeAllViews();

				for (int i = 0; i < firstItemDataList.size(); i++) {
					FirstItem firstItem = new FirstItem();
					firstItem.bindData(firstItemDataList.get(i));
					holder.one_list.addView(firstItem.cellView);
					firstItemList.add(firstItem);
				}
			} else {
				holder.one.setVisibility(View.GONE);
			}

		} else {
			holder.one.setVisibility(View.GONE);
			holder.two.setVisibility(View.VISIBLE);

			GOODS_WILL goods_will = (GOODS_WILL) dataList.get(position - 1);

			// The date is drawn grey, and periodtime plus time is drawn in the accent colour and
			// followed by the sale-start text. Html.fromHtml turns the markup into styled text.
			String secondNoteHtml = "<font color = \"#575757\">" + goods_will.date + "</font>&nbsp;" + "<font color = \"#b91a7d\">" + goods_will.periodtime + goods_will.time + "开售</font>";

			holder.two_note.setText(Html.fromHtml(secondNoteHtml));

			holder.two_list.removeAllViews();

			GOODS_WILL_ITEM data1 = null;
			GOODS_WILL_ITEM data2 = null;
			HomeWillItemItem item = null;

			// 每行放两个专场
			for (int i = 0; i < goods_will.zhuanchanglist.size(); i += 2) {
				item = (HomeWillItemItem) mInflater.inflate(R.layout.home_will_item_item, null);

				data1 = goods_will.zhuanchanglist.get(i);

				// With an odd count the last row gets a null second item. With 5 entries, i takes
				// the values 0, 2 and 4, and the row for i = 4 is bound with data2 null.
				if ((i + 1) < goods_will.zhuanchanglist.size()) {
					data2 = goods_will.zhuanchanglist.get(i + 1);
				} else {
					data2 = null;
				}

				item.bindData(data1, data2);

				holder.two_list.addView(item);
			}

		}

		return cellView;
	}

	public View createCellView() {
		View inflate = mInflater.inflate(R.layout.home_personal_brands_item, null);
		return inflate;
	}

	public ArrayList<ZHUANCHANG> getFirstItemDataList() {
		return firstItemDataList;
	}

	public void setFirstItemDataList(ArrayList<ZHUANCHANG> firstItemDataList) {
		this.firstItemDataList = firstItemDataList;
	}

	class FirstItem {
		public View cellView;
		public WebImageView photo;
		public TextView name;
		public TextView discount;
		public View timelast;
		public TextView timelast_tv;

		public ZHUANCHANG zhuanchang;

		/**
		 * Each FirstItem inflates its own row instead of reusing one, and tags the row with
		 * itself.
		 */
		public FirstItem() {
			cellView = mInflater.inflate(R.layout.home_new_item, null);
			photo = (WebImageView) cellView.findViewById(R.id.photo);
			name = (TextView) cellView.findViewById(R.id.name);
			discount = (TextView) cellView.findViewById(R.id.discount);
			timelast = cellView.findViewById(R.id.timelast);
			timelast_tv = (TextView) cellView.findViewById(R.id.timelast_tv);

			Drawable dd = mContext.getResources().getDrawable(R.drawable.default_image_9);
			// Height over width of the default image, used as the photo's aspect ratio.
			float rate = (float) dd.getMinimumHeight() * 1 / (float) dd.getMinimumWidth();// 背景图
			ViewGroup.LayoutParams layoutParams = photo.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
			layoutParams.height = getPhotoHeight(rate);
			photo.setLayoutParams(layoutParams);

			cellView.setTag(this);
		}

		public void bindData(ZHUANCHANG bean) {
			// The click handler reads this field, so it always uses the last bean bound.
			zhuanchang = bean;

			photo.setImageWithURL(mContext, bean.brand_logo, R.drawable.default_image_9);
			name.setText(bean.brand_name);
			discount.setText((bean.zhekou != null && !bean.zhekou.equals("0")) ? bean.zhekou : "");

			cellView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, GoodsListActivity.class);
					try {
						FILTER filter = new FILTER();
						filter.brand_id = zhuanchang.brand_id;

						it.putExtra("title", zhuanchang.brand_name);
						// Only a collected value of exactly 1 counts as collected; any exception
						// below is swallowed and the activity still starts.
						it.putExtra("brands_collect", zhuanchang.collected == 1 ? true : false);
						it.putExtra("filter", filter.toJson().toString());
					} catch (Exception e) {
					}

					mContext.startActivity(it);
				}
			});
		}

		protected int getPhotoHeight(float rate) {
			// Uses Utility.getDisplayMetricsWidth rather than a smaller-of-both-sides width. The
			// result is that width minus twice Utility.dip2px(mContext,10), times rate, rounded by
			// the added 0.5.
			int width = Utility.getDisplayMetricsWidth(mContext);
			width = width - Utility.dip2px(mContext, 10) * 2;

			return (int) (width * rate + 0.5f);
		}
	}
}
