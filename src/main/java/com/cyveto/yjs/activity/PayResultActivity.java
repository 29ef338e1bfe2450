/*
 * Shows the outcome of a payment, with the "addway" extra choosing the layout and buttons: 0 lists
 * the purchased goods and the paid total, 1 offers to share a gift, and 11 shows a gift-sent page.
 * In mode 1 the activity subscribes to EventBus, so a share result from WXEntryActivity can switch
 * the same screen to the mode 11 layout. The buttons either open the share dialog or go to the
 * home screen, the order list or the gift web page, finishing this activity each time.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.PayResultGoodsItem;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.protocol.GOODS_LIST;
import com.cyveto.yjs.protocol.GOODS_SHIP_LIST;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.wxapi.WXEntryActivity;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
	
	private int addway;
	private int result;
	private String share_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addway = getIntent().getIntExtra("addway", 0);
		result = getIntent().getIntExtra("result", 0);
		share_url = getIntent().getStringExtra("share_url");
		
		// Any other addway value sets no layout, so no views or listeners are attached.
		switch (addway) {
		case 0:
			setContentView(R.layout.pay_result_0);
			init();
			init_0();
			setTopTitle("支付结果");
			findViewById(R.id.to_home).setOnClickListener(this);
			findViewById(R.id.to_order).setOnClickListener(this);
			break;
		case 1:
			setContentView(R.layout.pay_result_1);
			init();
			setTopTitle("赠送他人");
			findViewById(R.id.share).setOnClickListener(this);
			// Only this mode registers for events; onDestroy does the unregistering.
			EventBus.getDefault().register(this);
			break;
		case 11:
			init_11();
			break;
		default:
			break;
		}
	
		if (result == 1) {
			
		} else {
			
		}
		
	}
	
	/**
	 * Fills the mode 0 page from extras. total_price is shown with two decimals, so 12.5 becomes
	 * ￥12.50. Each GOODS_SHIP_LIST in goods_list adds one row per cart_goods entry, so the rows
	 * are the goods of all groups in order.
	 */
	private void init_0() {
		LinearLayout goods_group = (LinearLayout) findViewById(R.id.goods_group);
		TextView pay_price = (TextView) findViewById(R.id.pay_price);
		
		float total_price = getIntent().getFloatExtra("total_price", 0.0f);
		ArrayList<GOODS_SHIP_LIST> goods_list = (ArrayList<GOODS_SHIP_LIST>) getIntent().getSerializableExtra("goods_list");
		
		pay_price.setText(String.format("￥%.2f", total_price));
		
		goods_group.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (GOODS_SHIP_LIST goodsList : goods_list) {
			for (GOODS_LIST goods : goodsList.cart_goods) {
				PayResultGoodsItem item = (PayResultGoodsItem) inflater.inflate(R.layout.pay_result_goods_item, null);
				item.bindData(goods);
				goods_group.addView(item);
			}
		}
		
	}
	
	/**
	 * Replaces the current layout with the gift-sent page and rebinds its buttons; it serves both
	 * a direct mode 11 launch and a successful share.
	 */
	private void init_11() {
		setContentView(R.layout.pay_result_11);
		init();
		setTopTitle("成功赠送");
		findViewById(R.id.to_home).setOnClickListener(this);
		findViewById(R.id.to_gift).setOnClickListener(this);
	}

	/**
	 * Acts only on events from WXEntryActivity whose what is 2; all other events are ignored.
	 */
	public void onEvent(Event event) {
		Class clz = event.fromClass;
		if (WXEntryActivity.class == clz) {
			switch (event.what) {
			// share result
			case 2: 
				init_11();
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in the addway 1 branch.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.to_home: {
			Intent intent = new Intent(PayResultActivity.this,EcmobileMainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.share: {
			// An empty or missing share_content extra falls back to the share_gift string.
			String share_content = getIntent().getStringExtra("share_content");
			if (Util.isNullOrEmptyString(share_content)) {
				share_content = getString(R.string.share_gift);
			}
			Share share = new Share(this);
			share.content = share_content;
			share.url = share_url;
			share.imageRes = R.drawable.gift;
			share.show();
			break;
		}
		case R.id.to_order: {
			Intent intent = new Intent(this, OrderAct.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.to_gift: {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("weburl", Config.URL_PROFILE_ORDER_GIFT);
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
		
	}
	
}
