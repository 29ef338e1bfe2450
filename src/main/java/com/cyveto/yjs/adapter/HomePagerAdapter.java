/*
 * Adds nothing to Bee_PageAdapter; it inherits the shared-list paging and the full rebuild on each
 * change.
 */
package com.cyveto.yjs.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * Pages of the home screen's CustomViewPager, one view each.
 */
public class HomePagerAdapter extends Bee_PageAdapter {

	public HomePagerAdapter(ArrayList<View> listViews) {
		super(listViews);
	}
}
