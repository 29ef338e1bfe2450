/*
 * The pager does not catch its own taps. The owner passes touches to the shared detector, whose
 * single-tap callback reports the current page index.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The home banner pager, a pager inside a list. Its owner feeds the touches to getGestureDetector();
 * a single tap then reports the current page to the OnSimpleClickListener.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSimpleClickListener {
		void onSimpleClickListenr(int position);
	}

	private OnSimpleClickListener onSimpleClickListener;
	private GestureDetector gestureDetector;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap is reported only when a listener and an adapter are set and the current
				// index is still below the page count, so an empty adapter reports nothing.
				if (onSimpleClickListener != null && getAdapter() != null && getCurrentItem() < getAdapter().getCount()) {
					onSimpleClickListener.onSimpleClickListenr(getCurrentItem());
				}
				// The detector's onTouchEvent hands this value back to the owner that fed it the
				// event.
				return true;
			}
		});
	}

	public void setOnSimpleClickListener(OnSimpleClickListener listener) {
		onSimpleClickListener = listener;
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}
}
