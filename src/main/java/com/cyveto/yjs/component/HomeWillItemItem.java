/*
 * Shows two GOODS_WILL_ITEM entries side by side, each with a photo, a name and a collect toggle.
 * bindData fills both halves and stores each item as its collect button's tag. onClick reads that
 * tag, sends the toggle through a lazily created GoodsListModel and flips the item's collected
 * flag locally. The view is redrawn from the flipped flag only when OnMessageResponse rebinds both
 * items. onDraw sizes both photos once, using the shape of the first photo's drawable.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.model.GoodsListModel;
import com.cyveto.yjs.protocol.GOODS_WILL_ITEM;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWillItemItem extends LinearLayout implements View.OnClickListener, BusinessResponse{
	
	/**
	 * Makes the photo sizing in onDraw run only once per view.
	 */
	private boolean hasSetHight = false;
	
	private View item1;
	private WebImageView photo1;
	private TextView name1;
	private View item2;
	private WebImageView photo2;
	private TextView name2;
	public View collect1;
	public View collect2;
	public ImageView collect1_iv;
	public ImageView collect2_iv;
	public TextView collect1_tv;
	public TextView collect2_tv;
	
	private GOODS_WILL_ITEM willItem1;
	private GOODS_WILL_ITEM willItem2;
	
	private GoodsListModel goodsListModel;

	public HomeWillItemItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Width is 0 before layout, so the sizing waits for a draw after the photo has been
		// measured.
		int width = photo1.getWidth();
		if(width > 0 && !hasSetHight){
			Drawable drawable = photo1.getDrawable();
			
			// The height keeps the drawable's aspect ratio. For example, a width of 500 with a
			// 300×200 drawable gives (int)(500 × 200 / 300 + 0.5) = 333.
			int height = (int)(width * 1.0f 
					* drawable.getMinimumHeight() / drawable.getMinimumWidth() + 0.5f);
			
			ViewGroup.LayoutParams params = photo1.getLayoutParams();
			params.height = height;
			photo1.setLayoutParams(params);
			// Both photos share one LayoutParams object, so they get the same height.
			photo2.setLayoutParams(params);
			
			hasSetHight = true;
		}
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		item1 = findViewById(R.id.item1);
		photo1 = (WebImageView)findViewById(R.id.photo1);
		name1 = (TextView)findViewById(R.id.name1);
		
		item2 = findViewById(R.id.item2);
		photo2 = (WebImageView)findViewById(R.id.photo2);
		name2 = (TextView)findViewById(R.id.name2);
		
		collect1 = findViewById(R.id.collect1);
		collect2 = findViewById(R.id.collect2);
		
		collect1_iv = (ImageView) findViewById(R.id.collect1_iv);
		collect2_iv = (ImageView) findViewById(R.id.collect2_iv);
		collect1_tv = (TextView) findViewById(R.id.collect1_tv);
		collect2_tv = (TextView) findViewById(R.id.collect2_tv);
		
		
		collect1.setOnClickListener(this);
		collect2.setOnClickListener(this);
	}
	
	public void bindData(GOODS_WILL_ITEM item1, GOODS_WILL_ITEM item2){
		willItem1 = item1;
		willItem2 = item2;
		
		// A null first item leaves the first half showing whatever it showed before.
		if(item1 != null){
			photo1.setImageWithURL(getContext(), item1.show_img, R.drawable.default_image_goods_will);
			name1.setText(item1.show_name);
			collect1.setTag(item1);
			// A collected value of 1 shows the already-collected state in grey, and any other
			// value offers collecting.
			if(item1.collected == 1){
				collect1_iv.setImageResource(R.drawable.home_will_collect_n);
				collect1_tv.setTextColor(Color.parseColor("#686868"));
				collect1_tv.setText("已收藏");
			}else{
				collect1_iv.setImageResource(R.drawable.home_will_collect_p);
				collect1_tv.setTextColor(Color.parseColor("#f02387"));
				collect1_tv.setText("收藏");
			}
		}
		if(item2 != null){
			this.item2.setVisibility(View.VISIBLE);
			photo2.setImageWithURL(getContext(), item2.show_img, R.drawable.default_image_goods_will);
			name2.setText(item2.show_name);
			collect2.setTag(item2);
			if(item2.collected == 1){
				collect2_iv.setImageResource(R.drawable.home_will_collect_n);
				collect2_tv.setTextColor(Color.parseColor("#686868"));
				collect2_tv.setText("已收藏");
			}else{
				collect2_iv.setImageResource(R.drawable.home_will_collect_p);
				collect2_tv.setTextColor(Color.parseColor("#f02387"));
				collect2_tv.setText("收藏");
			}
		}else{
			// INVISIBLE rather than GONE keeps the second slot's space in the layout.
			this.item2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The model is created on the first tap and registered once, so later taps reuse the same
		// model and listener.
		if(goodsListModel == null){
			goodsListModel = new GoodsListModel(getContext());
			goodsListModel.addResponseListener(this);
		}
		
		// The tag is null for a tap that comes before bindData set it, and such a tap does
		// nothing.
		GOODS_WILL_ITEM item = (GOODS_WILL_ITEM)v.getTag();
		if(item != null){
			SharedPreferences userInfo = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			String uid = userInfo.getString("uid", "");
			// An empty uid in the userInfo preferences counts as logged out. The login screen then
			// opens with a toast, and no request is sent.
			if (uid.equals("")) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				getContext().startActivity(intent);
				ToastView toast = new ToastView(getContext(), R.string.no_login);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				// The first argument is true when the item is not yet collected, asking to collect
				// it, and false when asking to uncollect it.
				goodsListModel.zhuanchangCollect(item.collected == 1 ? false : true, null,
						item.id);
				// The flag is flipped right away rather than on response, so the rebind in
				// OnMessageResponse shows the new state.
				item.collected = (byte) (item.collected == 1 ? 0 : 1);
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Any response from the model rebinds both items from the stored objects, whose collected
		// flag onClick has already flipped. The url, jo and status are not checked.
		bindData(willItem1, willItem2);
	}
}
