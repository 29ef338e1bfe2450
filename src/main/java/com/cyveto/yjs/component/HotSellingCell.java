/*
 * Shows a list of goods by wrapping a two-goods row, which is inflated into this cell on first
 * use.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.SIMPLEGOODS;

import java.util.List;

/**
 * Two hot goods in a row of the old home list (layout hotselling_cell): shown as a goods row.
 */
public class HotSellingCell extends LinearLayout {

	private TwoGoodItemCell goodsRow;

	public HotSellingCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindData(List<SIMPLEGOODS> goodsList) {
		// The row is inflated only on the first bind and reused afterwards, so binding again does
		// not stack another row.
		if (goodsRow == null) {
			// It is inflated with attachToRoot false and then added, so its layout params come
			// from this LinearLayout.
			goodsRow = (TwoGoodItemCell) LayoutInflater.from(getContext()).inflate(R.layout.two_good_item, this, false);
			addView(goodsRow);
		}
		goodsRow.bindData(goodsList);
	}
}
