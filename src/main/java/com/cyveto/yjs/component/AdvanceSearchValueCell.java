/*
 * Keeps references to the two value texts and their selection marks. init must run after the
 * layout has been inflated into this view; until then all four fields are null.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;

/**
 * A row of two selectable values (layout advance_search_cell_value); image1/image2 mark the
 * selected ones.
 */
public class AdvanceSearchValueCell extends LinearLayout {

	public TextView specOne;
	public TextView specTwo;
	public ImageView image1;
	public ImageView image2;

	public AdvanceSearchValueCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		specOne = (TextView) findViewById(R.id.spec_one);
		specTwo = (TextView) findViewById(R.id.spec_two);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
	}
}
