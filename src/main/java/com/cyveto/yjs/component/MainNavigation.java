/*
 * A bottom bar of five tabs, each a child view holding an ImageView iv and a TextView tv, that
 * draws pressed and normal states and reports taps. Touch-down highlights the touched tab at once.
 * Touch-up restores it 100 ms later and then re-highlights the tab at selectIndex, unless
 * setUpInvalid asked to skip that one restore. Clicks become a 0–4 index passed to an
 * AdapterView.OnItemClickListener. Only setSelectIndex changes which tab stays selected. The
 * cart-count badge is wrapped in a ShopCarComponent.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.module.ShopCarComponent;

import java.util.ArrayList;

public class MainNavigation extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Text colours for a tab in its normal (N) and pressed (P) state.
	 */
	private final int COLOR_TV_N = Color.parseColor("#777777");
	private final int COLOR_TV_P = Color.parseColor("#ed008d");
	private ArrayList<View> viewList = new ArrayList<View>();
	private AdapterView.OnItemClickListener onItemClickListener;
	// 上抬无效
	private boolean upInvalid = false;
	private TextView shopping_cart_num;
	private ShopCarComponent shopCarComponent;

	// 当前选中的索引值 0~4
	private int selectIndex = 0;

	public MainNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// The order of these adds fixes each tab's position in viewList, and resetState uses that
		// position to pick the tab's drawables.
		viewList.clear();
		viewList.add(findViewById(R.id.one));
		viewList.add(findViewById(R.id.two));
		viewList.add(findViewById(R.id.three));
		viewList.add(findViewById(R.id.four));
		viewList.add(findViewById(R.id.five));
		shopping_cart_num = (TextView) findViewById(R.id.shopping_cart_num);
		shopCarComponent = new ShopCarComponent(getContext(),shopping_cart_num);
		for (View v : viewList) {
			v.setOnClickListener(this);
			v.setOnTouchListener(this);
		}
		// The first tab starts highlighted, matching the initial selectIndex of 0.
		resetState(0, true);
	}

	@Override
	public void onClick(View v) {
		// An id outside the five tabs falls through with index 0.
		int index = 0;
		switch (v.getId()) {
		case R.id.one:
			index = 0;
			break;
		case R.id.two:
			index = 1;
			break;
		case R.id.three:
			index = 2;
			break;
		case R.id.five:
			index = 4;
			break;
		case R.id.four:
			index = 3;
			break;
		}
		if (onItemClickListener != null) {
			// The parent is passed as null and the id as 0, so the listener can rely only on the
			// view and position.
			onItemClickListener.onItemClick(null, v, index, 0);
		}
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearDown();
			resetState(v, true);
			break;
		case MotionEvent.ACTION_UP:
			// The delay lets the click run first, since it is dispatched after this handler
			// returns false on ACTION_UP. The listener can then call setUpInvalid or
			// setSelectIndex before the state is restored.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// upInvalid suppresses one restore only and is then reset to false.
					if (!upInvalid) {
						resetState(v, false);
					} else {
						upInvalid = false;
					}
					resetState(selectIndex, true);
				}
			}, 100);
			break;
		}
		// Returning false leaves the view's own click handling in place, so onClick still fires.
		return false;
	}

	public void clearDown() {
		for (View v : viewList) {
			resetState(v, false);
		}
	}

	public void resetState(int index, boolean down) {
		if (index >= 0 && index < viewList.size()) {
			resetState(viewList.get(index), down);
		}
	}

	public void resetState(View v, boolean down) {
		if (down) {
			((TextView) v.findViewById(R.id.tv)).setTextColor(COLOR_TV_P);
		} else {
			((TextView) v.findViewById(R.id.tv)).setTextColor(COLOR_TV_N);
		}
		int imgRes = -1;
		// The view's position in viewList, not its id, chooses the pressed or normal drawable
		// pair.
		switch (viewList.indexOf(v)) {
		case 0:
			if (down) {
				imgRes = R.drawable.main_one_p;
			} else {
				imgRes = R.drawable.main_one_n;
			}
			break;
		case 1:
			if (down) {
				imgRes = R.drawable.main_two_p;
			} else {
				imgRes = R.drawable.main_two_n;
			}
			break;
		case 2:
			if (down) {
				imgRes = R.drawable.main_three_p;
			} else {
				imgRes = R.drawable.main_three_n;
			}
			break;
		case 3:
			if (down) {
				imgRes = R.drawable.main_four_p;
			} else {
				imgRes = R.drawable.main_four_n;
			}
			break;
		case 4:
			if (down) {
				imgRes = R.drawable.main_five_p;
			} else {
				imgRes = R.drawable.main_five_n;
			}
			break;
		}
		((ImageView) v.findViewById(R.id.iv)).setImageResource(imgRes);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	// 外部调用，阻止上抬时的reset显示
	public void setUpInvalid(boolean upInvalid) {
		this.upInvalid = upInvalid;
	}

	/**
	 * Unlike a touch, this records the selection, so later touch-ups return the highlight to this
	 * tab.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
		clearDown();
		resetState(index, true);
	}
	
	public ShopCarComponent getShopCarComponent()
	{
		return shopCarComponent;
	}

}
