/*
 * Behaves exactly like the platform ViewPager; only the type differs, for the layout that names
 * it.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's tab pager (home_viewpager).
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
