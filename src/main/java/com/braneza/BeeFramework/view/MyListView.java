/*
 * Provides only the attribute-set constructor, so it can be inflated from XML but not built in
 * code.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.external.maxwin.view.XListView;

/**
 * The pull-to-refresh list the layouts name.
 */
public class MyListView extends XListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
