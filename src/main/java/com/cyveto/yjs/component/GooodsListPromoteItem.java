/*
 * Shows one promoted goods entry with a photo, name, prices, an optional discount badge and a
 * countdown to the end of the promotion. bindData fills the views and stores the end date as
 * count_down's tag. From attach until detach, a Handler posts itself a message every second and
 * reformats the remaining time from that tag while the countdown's parent is visible.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.cyveto.yjs.util.Util;
import com.braneza.BeeFramework.Utils.TimeUtil;
import com.braneza.BeeFramework.view.WebImageView;

public class GooodsListPromoteItem extends LinearLayout{
	private WebImageView photo;
	private TextView name;
	private TextView price;
	private TextView price_market;
	private TextView discount;
	private TextView count_down;
	
	public GooodsListPromoteItem(Context context) {
		super(context);
	}
	
	public GooodsListPromoteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GooodsListPromoteItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		photo = (WebImageView)findViewById(R.id.photo);
		name = (TextView)findViewById(R.id.name);
		price = (TextView)findViewById(R.id.price);
		price_market = (TextView)findViewById(R.id.price_market);
		discount = (TextView)findViewById(R.id.discount);
		count_down = (TextView)findViewById(R.id.count_down);
		
		photo.setHwRate(1.275f);
		price_market.getPaint().setAntiAlias(true);
		// The strike-through marks the market price as the old price beside the current one.
		price_market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// count_down is still null if a tick fires before inflation has finished.
			if(count_down!=null){
				View count_down_pa = (View)count_down.getParent();
				if(count_down_pa.getVisibility() == View.VISIBLE){
					String timeStr = TimeUtil.timeLeft((String)count_down.getTag());
					count_down.setText(timeStr);
				}
			}
			// A tick that arrives after detach still updates the text but posts no further
			// message, which ends the loop.
			if(!isDetached){
				handler.sendMessageDelayed(Message.obtain(), 1000);
			}
		};
	};
	
	private boolean isDetached;
	@Override
	protected void onAttachedToWindow() {
		isDetached = false;
		// Starts the one-second loop that handleMessage keeps re-posting.
		handler.sendMessageDelayed(Message.obtain(), 1000);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		isDetached = true;
		super.onDetachedFromWindow();
	}
	
	public void bindData(SIMPLEGOODS goods){
		if(goods != null){
			photo.setImageWithURL(getContext(), goods.img.thumb, R.drawable.default_image_9);
			name.setText(goods.name);
			price.setText(goods.show_price_format);
			price_market.setText(goods.market_price);
			double zk = Util.string2Double(goods.cuxiao_zhekou_price, 0.0);
			// The badge appears only for values above 0.0001 and below 10, such as "8.5". A value
			// of 0, the 0.0 fallback, or a value of 10 or more hides it.
			if(zk > 0.0001f && zk < 10){
				discount.setVisibility(View.VISIBLE);
				discount.setText(goods.cuxiao_zhekou_price + "\u6298");
			}else{
				discount.setVisibility(View.GONE);
			}
			
			View count_down_pa = (View)count_down.getParent();
			// Hidden by default so a reused row without a live promotion doesn't keep the previous
			// goods' countdown, and INVISIBLE keeps its space in the layout.
			count_down_pa.setVisibility(View.INVISIBLE);
			// An empty timeLeft result keeps the countdown hidden as well.
			if(!Util.isNullOrEmptyString(goods.promote_end_date) 
					&& TimeUtil.timeLeft(goods.promote_end_date).length() > 0){
				count_down_pa.setVisibility(View.VISIBLE);
				// Each handler tick reads this tag to recompute the remaining time.
				count_down.setTag(goods.promote_end_date);
				String timeStr = TimeUtil.timeLeft(goods.promote_end_date);
				count_down.setText(timeStr);
			}
		}
	}
}
