/*
 * Wraps a shared list of ready-made views as ViewPager pages; each page is looked up by position
 * and serves as its own key.
 */
package com.cyveto.yjs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One page for each view of mListViews. The callers clear and refill that list, so every page is
 * re-created after notifyDataSetChanged.
 */
public class Bee_PageAdapter extends PagerAdapter {

	public ArrayList<View> mListViews;

	public Bee_PageAdapter(ArrayList<View> listViews) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A view still attached to an old container would make addView throw, so it is detached
		// first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This only detaches the view; it stays in mListViews for reuse.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
