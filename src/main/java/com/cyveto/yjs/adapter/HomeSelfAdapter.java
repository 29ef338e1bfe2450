/*
 * Shows one brand sale per row, with a logo scaled to the screen width, and a live countdown on
 * rows whose promote_end_date is above 1. The countdown value is stored as the tag of timelast_tv.
 * createCellView records every inflated cell in timeLastList. startTimeLastTimer starts a Timer
 * that fires once a second and sends a message to timerHandler. timerHandler then walks all
 * recorded cells and rewrites their countdown text. Tapping a row opens GoodsListActivity, with a
 * JSON filter for that brand and the sale details as extras.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.ZHUANCHANG;
import com.cyveto.yjs.util.Utility;
import com.braneza.BeeFramework.Utils.MyTime;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSelfAdapter extends BeeBaseAdapter {
	/**
	 * Every cell ever inflated by createCellView is kept here, including recycled ones. The
	 * once-a-second refresh iterates all of them, not just the visible rows.
	 */
	private List<View> timeLastList=new ArrayList<View>();
	public HomeSelfAdapter(Context context, ArrayList<ZHUANCHANG> data) {
		super(context, data);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		Holder holder = new Holder();
		holder.photo = (WebImageView) cell.findViewById(R.id.photo);
		holder.name = (TextView) cell.findViewById(R.id.name);
		holder.discount = (TextView) cell.findViewById(R.id.discount);

		holder.timelast = cell.findViewById(R.id.timelast);
		holder.timelast_tv = (TextView) cell.findViewById(R.id.timelast_tv);
		//图片铺满宽度，高度按默认图的宽高比计算
		Drawable df=mContext.getResources().getDrawable(R.drawable.default_image_9);
		// Height-to-width ratio of the placeholder image, for example 0.5 for a 360x180 drawable.
		// The photo keeps the placeholder's proportions before and after the real logo loads.
		float rate = df.getMinimumHeight() * 1.0f / df
				.getMinimumWidth();
		ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = getPhotoHeight(rate);
		holder.photo.setLayoutParams(params);
		
		holder.discount.setVisibility(View.GONE);
		
		return holder;
	}
	
	@Override
	protected View bindData(int position, View cell, ViewGroup parent,BeeCellHolder holder) {
		Holder viewHolder = (Holder) holder;
		// final so the click listener below can read this row's item after bindData returns.
		final ZHUANCHANG zhuanchang = (ZHUANCHANG) dataList.get(position);
		int defalut_id=R.drawable.default_image_9;
		viewHolder.photo.setImageWithURL(mContext,
				zhuanchang.brand_logo, defalut_id);
		viewHolder.name.setText(zhuanchang.brand_name);
		viewHolder.timelast.setVisibility(View.GONE);
		// Only dates above 1 get the badge and a tag. Any other value hides the countdown view and
		// leaves timelast_tv's tag untouched.
		if(zhuanchang.promote_end_date>1){
			viewHolder.timelast.setVisibility(View.VISIBLE);//显示闪购图标
			viewHolder.timelast_tv.setTag(zhuanchang.promote_end_date);//过期时间
		}
		cell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,GoodsListActivity.class);

				// Any exception while building the extras is swallowed, and the activity still
				// starts with whatever extras were already added. The filter JSON is added last.
				try {
					FILTER filter = new FILTER();
					filter.brand_id = zhuanchang.brand_id;
					
					filter.type = "endorsement";
					
					it.putExtra("title", zhuanchang.brand_name);
					it.putExtra("share_img", zhuanchang.brand_logo);
					it.putExtra("end_date", zhuanchang.promote_end_date);
					// Sent as a boolean: true only when collected equals 1.
					it.putExtra("brands_collect", zhuanchang.collected==1);
					it.putExtra("filter", filter.toJson().toString());
				} catch (Exception e) {
				}
				mContext.startActivity(it);
			}
		});
		
		return cell;
	}
	
	
	@Override
	public View createCellView() {
		View cellview = mInflater.inflate(R.layout.home_new_item, null);
		// Registers the cell so timerHandler can reach its countdown text later.
		timeLastList.add(cellview);
		return cellview;
	}
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * 启用倒计时
	 */
	public void startTimeLastTimer(){
		// Reuses the existing Timer if there is one. After stopTimeLastTimer sets it to null, a
		// fresh Timer is made, because a cancelled Timer cannot schedule tasks.
		if(timer==null){
			timer = new Timer();
		}
		// Cancels any earlier task, so repeated calls leave only one once-per-second task running.
		if(timerTask!=null){
			timerTask.cancel();
		}
		timerTask=new TimerTask() {
			
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		};
		// First run is immediate, then every 1000 ms on the Timer's own thread. That thread only
		// posts a message; the views are updated in timerHandler.
		timer.schedule(timerTask,0,1000);
	}
	
	
	/**
	 * Cancels the Timer and all its scheduled tasks. Call startTimeLastTimer again to resume.
	 */
	public void stopTimeLastTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Created when the adapter is constructed, so handleMessage runs on that thread's looper
	 * rather than the Timer thread.
	 */
	private Handler timerHandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			//遍历界面上显示倒计时的元素，更新数据
			
			for(View cell:timeLastList){
				// Relies on the cell's tag holding the Holder built for it by createCellHolder.
				Holder holder=(Holder)cell.getTag();
				Long timeLast=(Long) holder.timelast_tv.getTag();
				if(timeLast!=null){
					// The stored end date is multiplied by 1000 before going to MyTime.timeLeft.
					// The "leftTime" string from its result is shown after "剩".
					JSONObject json = MyTime.timeLeft(timeLast*1000);
					try{
						holder.timelast_tv.setText("剩"+json.getString("leftTime"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			super.handleMessage(msg);
		}
	};

	protected int getPhotoHeight(float rate) {
		int displaywidth = getDisplayMetricsWidth();
		// Screen width minus two 10dp margins. For example, if dip2px gives 30, a 1080 px screen
		// yields w = 1020.
		int w = displaywidth - Utility.dip2px(mContext, 10)
				* 2;
		// Rounds to the nearest pixel: 1020 * 0.5 + 0.5 = 510.5, which truncates to 510.
		int h = (int) (w * rate + 0.5f);
		return h;
	}
	
	protected int getDisplayMetricsWidth() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		// Returns the shorter screen side, so rotating to landscape does not enlarge the photos.
		return (w < h ? w : h);
	}

	protected class Holder extends BeeCellHolder {
		public WebImageView photo;
		public TextView name;
		public TextView discount;
		
		public View timelast;
		public TextView timelast_tv;
	}
}
