// Stand-in for ViewPagerIndicator's CirclePageIndicator: one dot per page of the bound ViewPager,
// the current page's dot filled, the others drawn as rings.
package com.external.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int current;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius and colors are fixed; ViewPagerIndicator reads them from style attributes, which
		// this stub ignores.
		radius = 3 * getResources().getDisplayMetrics().density;
		fill.setColor(Color.rgb(230, 60, 60));
		ring.setColor(Color.GRAY);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(radius / 3);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// No check for a missing adapter, unlike ViewPagerIndicator, which throws
		// IllegalStateException.
		pager = view;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		listener = l;
	}

	@Override
	public void notifyDataSetChanged() {
		if (pager != null) {
			current = pager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	private int count() {
		return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = count();
		int w = (int) (n * 2 * radius + Math.max(0, n - 1) * 2 * radius) + getPaddingLeft() + getPaddingRight() + 1;
		int h = (int) (2 * radius + ring.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		float step = 4 * radius;
		float x = (getWidth() - (n - 1) * step) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == current ? fill : ring);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The offset is only passed on: the filled dot changes in onPageSelected and does not
		// slide while dragging, as it does in ViewPagerIndicator by default.
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
