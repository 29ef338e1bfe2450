/*
 * Supplies the view type named by the categoryselling_cell layout and adds no behaviour of its
 * own.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A category row of the old home list (layout categoryselling_cell); nothing is bound to it.
 */
public class CategorySellingCell extends LinearLayout {

	public CategorySellingCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
