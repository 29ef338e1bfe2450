/*
 * A toolbar with home, category, cart and me buttons that opens the matching activities and shows
 * the cart count through a ShopCarComponent. It listens on the default EventBus from
 * onFinishInflate until it is detached from the window. UpdateShopCarNum changes the count.
 * ShopCarTask.Event with a negative lastTime, while the bar is on screen, shows a warning dialog
 * via the Handler. The home and me buttons also post an Event aimed at TabsFragment after starting
 * the main activity.
 */
package com.cyveto.yjs.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.SearchActivity;
import com.cyveto.yjs.activity.ShoppingCartActivity;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.fragment.TabsFragment;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.module.ShopCarComponent;
import com.cyveto.yjs.module.ShopCarTask;
import com.cyveto.yjs.util.Utility;
import de.greenrobot.event.EventBus;

public class MainToolBar extends LinearLayout implements View.OnClickListener {

	private TextView home_shopcar_num;
	private ShopCarComponent shopCarComponent;

	public MainToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public void onEvent(Object event) {
		if (event.getClass() == UpdateShopCarNum.class) {
			int num = ((UpdateShopCarNum) event).num;
			setShopCarNum(num);
		} else if (this.getWindowVisibility() == View.VISIBLE
				&& this.getVisibility() == View.VISIBLE
				&& event.getClass() == ShopCarTask.Event.class) {
			// lastTime is cast to int, and only a negative value triggers the alert. The window
			// and the view must both be visible, so a hidden toolbar stays silent.
			int lastTime = (int) (((ShopCarTask.Event) event).lastTime);
			if (lastTime < 0) {
				// The dialog is built inside the handler, so it runs on the handler's thread
				// rather than on the thread that delivered the event.
				handler.sendEmptyMessage(0);
			}
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		home_shopcar_num = (TextView) findViewById(R.id.main_shopcar_num);
		shopCarComponent = new ShopCarComponent(getContext(), home_shopcar_num);

		findViewById(R.id.main_home).setOnClickListener(this);
		findViewById(R.id.main_category).setOnClickListener(this);
		findViewById(R.id.main_me).setOnClickListener(this);
		findViewById(R.id.main_shopcar).setOnClickListener(this);
		
		// Seeds the count from the shared cart model when one exists, before registering for
		// updates.
		if (ShoppingCartModel.getInstance() != null) {
			setShopCarNum(ShoppingCartModel.getInstance().goods_num);
		}
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering here stops the bus from delivering events to a detached view.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = getContext().getString(R.string.shopcar_clear);
			AlertDialog alertDialog = new AlertDialog(getContext(), message);
			alertDialog.show();
		}
	};

	public static class UpdateShopCarNum {
		public int num;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 调用对应的Activity
		case R.id.main_home:
			Intent intent = new Intent(getContext(), EcmobileMainActivity.class);
			getContext().startActivity(intent);
			Event event = new Event();
			// Same message as the me button sends, but with data 0.
			event.what = 1;
			event.targetClass = TabsFragment.class;
			event.data = 0;
			EventBus.getDefault().post(event);
			break;

		case R.id.main_category:
			Intent intent1 = new Intent(getContext(), SearchActivity.class);
			getContext().startActivity(intent1);
			break;

		case R.id.main_shopcar:
			// Utility.isLogin receives the context cast to Activity, so the bar must live in an
			// Activity. The cart opens only when the call returns true.
			boolean isLogin = Utility.isLogin((Activity)getContext(), true);
			if (isLogin) {
				Intent it = new Intent(getContext(), ShoppingCartActivity.class);
				getContext().startActivity(it);
			}
			break;

		case R.id.main_me:
			boolean isLogin1 = Utility.isLogin((Activity)getContext(), true);
			if (isLogin1) {
				Intent intent2 = new Intent(getContext(),
						EcmobileMainActivity.class);
				getContext().startActivity(intent2);
				Event event1 = new Event();
				event1.what = 1;
				event1.targetClass = TabsFragment.class;
				event1.data = 3;
				EventBus.getDefault().post(event1);
			}
			break;
		}
	}

	/**
	 * Valid only after onFinishInflate, since shopCarComponent is created there.
	 */
	public void setShopCarNum(int num) {
		shopCarComponent.setShopCarNum(num);
	}

	public void refreshShopCart() {
		shopCarComponent.refreshShopCart();
	}
}
