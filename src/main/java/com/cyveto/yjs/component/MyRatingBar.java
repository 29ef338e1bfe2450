/*
 * A five-star rating row built in code. The constructor adds five equally weighted ImageViews
 * tagged 0–4, each with a touch listener. Touching a star lights it and every star before it.
 * currentTouch holds the index of the last lit star, and setStartNum and getStarNum convert
 * between that index and a count of 0 to 5.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyveto.yjs.R;

public class MyRatingBar extends LinearLayout {
	private Context mContext;

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initStar();
	}

	protected void initStar() {
		for (int i = 0; i < 5; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(4, 4, 4, 4);
			imageView.setMinimumWidth(30);
			imageView.setMinimumHeight(30);
			imageView.setImageResource(R.drawable.rating_star_off);
			imageView.setTag(i);// index: 0--4,
			imageView.setOnTouchListener(new StarOnTouchListener());
			addView(imageView);
		}
	}

	private int currentTouch = -1; // index of the last lit star, -1 for none

	private class StarOnTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			int index = (Integer) v.getTag();
			if (index == 0) {
				// A touch within 10 px of the first star's left edge clears the rating: the index
				// becomes -1 and the count becomes 0.
				if (event.getX() < 10) {
					index = -1;
				}
			}
			// The stars are redrawn only when the lit index changes.
			if (currentTouch != index) {
				currentTouch = index;
				for (int i = 0; i < MyRatingBar.this.getChildCount(); i++) {
					ImageView imageView = (ImageView) MyRatingBar.this
							.getChildAt(i);
					if (i <= index) {
						imageView.setImageResource(R.drawable.rating_star_on);
					} else {
						imageView.setImageResource(R.drawable.rating_star_off);
					}
				}
			}
			return false;
		}
	}

	public void setStartNum(int start) {
		// setStartNum(3) sets currentTouch to 2 and lights stars 0 to 2. setStartNum(0) sets it to
		// -1 and lights none.
		currentTouch = start - 1;
		for (int i = 0; i < MyRatingBar.this.getChildCount(); i++) {
			ImageView imageView = (ImageView) MyRatingBar.this.getChildAt(i);
			if (i <= currentTouch) {
				imageView.setImageResource(R.drawable.rating_star_on);
			} else {
				imageView.setImageResource(R.drawable.rating_star_off);
			}
		}
	}

	public int getStarNum() {
		int num = currentTouch + 1;
		// Clamped to 0–5, so after setStartNum(7) all stars are lit and 5 is returned.
		if (num < 0) {
			num = 0;
		}
		if (num > 5) {
			num = 5;
		}
		return num;
	}
}
