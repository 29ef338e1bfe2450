/*
 * Binds ZHUANCHANG entries to rows that show a logo, a name, a discount and, for entries with an
 * end date, a live countdown. Each row view inflated by createCellView is kept in timeLastList.
 * startTimeLastTimer schedules a task that posts an empty message to timerHandler once a second,
 * and the handler rewrites the countdown text of every kept row from the end date stored in its
 * TextView tag. stopTimeLastTimer cancels that timer. Photo heights are fixed when a holder is
 * created, and a click opens GoodsListActivity with a promote filter for the row's brand.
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

public class HomeHotAdapter extends BeeBaseAdapter{

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Holds each row view for as long as the adapter lives, including rows later recycled for
	 * other positions, so the timer reaches every row that exists.
	 */
	private List<View> timeLastList = new ArrayList<View>();
	
	public HomeHotAdapter(Context context, ArrayList<ZHUANCHANG> dataList) {
		super(context, dataList);
	}

	protected class Holder extends BeeCellHolder{
		public WebImageView photo;
		public TextView name;
		public TextView discount;
		public View	timelast;
		public TextView timelast_tv;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.photo = (WebImageView) cellView.findViewById(R.id.photo);
		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.discount = (TextView) cellView.findViewById(R.id.discount);
		holder.timelast = cellView.findViewById(R.id.timelast);
		holder.timelast_tv = (TextView) cellView.findViewById(R.id.timelast_tv);
		
		Drawable dd = mContext.getResources().getDrawable(R.drawable.default_image_9);
		// Height over width of the default image, reused as the photo's aspect ratio; a drawable
		// 200 high and 400 wide gives 0.5.
		float rate = (float) dd.getMinimumHeight() * 1 / (float) dd.getMinimumWidth();//背景图
		ViewGroup.LayoutParams layoutParams = holder.photo.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		layoutParams.height = getPhotoHeight(rate);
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
		// The discount stays blank when zhekou is null or exactly "0".
		holder.discount.setText((zhuanchang.zhekou!=null && !zhuanchang.zhekou.equals("0"))?zhuanchang.zhekou:"");
		// Only end dates above 1 get a countdown; the date goes into the TextView's tag, which is
		// where timerHandler reads it each second.
		if(zhuanchang.promote_end_date>1){
			holder.timelast.setVisibility(View.VISIBLE);
			holder.timelast_tv.setTag(zhuanchang.promote_end_date);
		}
		else{
			holder.timelast.setVisibility(View.GONE);
		}
		
		cellView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GoodsListActivity.class);
				// Any exception here is swallowed and the activity still starts, carrying whatever
				// extras were added before the failure.
				try {
					FILTER filter = new FILTER();
					filter.brand_id = zhuanchang.brand_id;
					filter.type = "promote";
					
					it.putExtra("title", zhuanchang.brand_name);
					it.putExtra("share_img", zhuanchang.brand_logo);
					it.putExtra("end_date", zhuanchang.promote_end_date);
					// Only a collected value of exactly 1 counts as collected.
					it.putExtra("brands_collect", zhuanchang.collected==1?true:false);
					it.putExtra("filter", filter.toJson().toString());
				} catch (Exception e) {
				}
				
				mContext.startActivity(it);
			}
		});

		return cellView;
	}

	public View createCellView() {
		View cellView = mInflater.inflate(R.layout.home_new_item, null);
		timeLastList.add(cellView);
		return cellView;
	}

	/**
	 * Built with the default constructor, so messages are handled on the looper of the thread that
	 * created the adapter; the timer thread only sends messages and never touches views.
	 */
	private Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			for(View itemView : timeLastList){
				// Each row's tag must be a Holder, since it is cast without a check; a null
				// end_time tag means the row has never shown a countdown and is skipped.
				Holder holder = (Holder) itemView.getTag();
				Long end_time = (Long) holder.timelast_tv.getTag();
				if(end_time!=null){

					// The stored end date is multiplied by 1000 before MyTime.timeLeft, and the
					// text comes from the "leftTime" string in its result.
					JSONObject object = MyTime.timeLeft(end_time * 1000);

					try {
						holder.timelast_tv.setText("剩" + object.getString("leftTime"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public void startTimeLastTimer(){
		if(timer == null){
			timer = new Timer();
		}
		
		// Cancelling the previous task keeps repeated calls from stacking several one-second ticks
		// on the same timer.
		if(timerTask!=null)
			timerTask.cancel();
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		};
		// The first tick runs at once, then every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}
	
	public void stopTimeLastTimer(){
		if(timer!=null){
			// A cancelled Timer cannot accept new tasks, so the field is nulled and the next
			// startTimeLastTimer builds a fresh one.
			timer.cancel();
			timer = null;
		}
	}
	

	/**
	 * Width is the shorter screen side minus twice Utility.dip2px(mContext,10). If that call
	 * returns 20 on a 720-pixel screen, 720 - 40 = 680, and a rate of 0.5 gives (int)(340 + 0.5) =
	 * 340.
	 */
	protected int getPhotoHeight(float rate) {
		int width = getDisplayMetricsWidth();
		width = width - Utility.dip2px(mContext,10) * 2;

		return (int) (width * rate + 0.5f);
	}

	protected int getDisplayMetricsWidth() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// Taking the smaller side gives the same width in portrait and landscape.
		return Math.min(width, height);
	}
}
