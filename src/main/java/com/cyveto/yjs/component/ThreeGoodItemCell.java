/*
 * Extends the two-goods row with a third slot. The overridden addSlot drops every add-to-cart id,
 * so no slot here has an add button.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyveto.yjs.R;

/**
 * A row of three goods (layout three_good_item), without add-to-cart buttons.
 */
public class ThreeGoodItemCell extends TwoGoodItemCell {

	public View good_cell_photo_three;

	public ThreeGoodItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Slot addSlot(int cell, int photo, int name, int price, int time, int addCart) {
		// The add buttons of the two-goods row are not in this layout.
		return super.addSlot(cell, photo, name, price, time, 0);
	}

	@Override
	protected void onFinishInflate() {
		// The parent's inflation callback builds slots one and two through the overridden addSlot,
		// so add_cart_one and add_cart_two end up null here.
		super.onFinishInflate();
		// The third slot is added last, so bindData gives it the third goods of the list.
		good_cell_photo_three = addSlot(R.id.good_cell_three, R.id.good_cell_photo_three, R.id.good_cell_name_three,
				R.id.good_cell_price_three, R.id.good_cell_time_three, 0).photo;
	}
}
