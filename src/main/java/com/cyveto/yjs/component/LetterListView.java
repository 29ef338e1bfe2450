/*
 * Draws 27 index labels in equal vertical slots and maps a touch's y position to a slot. The
 * listener hears only changes of letter. The highlighted slot and the tinted background last until
 * the finger lifts or the gesture is cancelled.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z (and #) index bar. Touching or sliding over it reports each letter reached.
 */
public class LetterListView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Index of the letter under the finger, -1 when not touched. */
	private int choose = -1;

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal share of the height, e.g. 270px / 27 = 10px per slot.
		float h = getHeight() / (float) LETTERS.length;
		// Text is 80% of a slot's height, but no more than 60% of the bar's width, so it fits
		// narrow bars.
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.6f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#f03791") : Color.parseColor("#888888"));
			paint.setFakeBoldText(i == choose);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits 80% of the way down the slot, e.g. slot 3 of 10px draws at y = 38.
			canvas.drawText(LETTERS[i], x, h * i + h * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Releasing clears the highlight and the tint; no letter is reported.
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		setBackgroundColor(Color.parseColor("#33000000"));
		// Example: y = 135 on a 270px bar gives 135 / 270 * 27 = 13.5, truncated to 13, which is
		// "N".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Staying in the same slot reports nothing, and indices outside 0..26 from sliding past
		// the ends are dropped.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		return true;
	}
}
