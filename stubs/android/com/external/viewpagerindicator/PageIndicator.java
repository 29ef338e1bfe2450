// Stand-in for ViewPagerIndicator's PageIndicator interface, with the members this app calls,
// including the two View methods its callers call through the interface.
package com.external.viewpagerindicator;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

/**
 * ViewPagerIndicator's PageIndicator also declares setCurrentItem and setViewPager(ViewPager,
 * int).
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** Binds the indicator to the pager; it then follows the pager's pages. */
	void setViewPager(ViewPager view);

	/** The listener that gets the pager's page-change callbacks passed on by the indicator. */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/** Re-reads the page count from the pager's adapter. */
	void notifyDataSetChanged();

	ViewGroup.LayoutParams getLayoutParams();

	void setLayoutParams(ViewGroup.LayoutParams params);
}
