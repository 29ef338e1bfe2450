/*
 * Layers a full-size right panel over a center view inside one frame. showRightView toggles the
 * panel between shown and gone.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyveto.yjs.R;

/**
 * Holds a center view, with a right panel (right_frame) over it that showRightView opens and
 * closes. The only caller switches sliding by touch off, so the panel never follows a swipe.
 */
public class SlidingMenu extends FrameLayout {

	private FrameLayout rightView;

	public SlidingMenu(Context context) {
		super(context);
		// The panel is created hidden and added first, so it is the only child until a center view
		// is set.
		rightView = new FrameLayout(context);
		rightView.setId(R.id.right_frame);
		rightView.setVisibility(View.GONE);
		addView(rightView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		// The center view is inserted at index 0, beneath the right panel, so an open panel covers
		// it.
		addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Both flags are ignored; the body is empty.
	 */
	public void setCanSliding(boolean left, boolean right) {
	}

	/** Opens the right panel, or closes it when it is open. */
	public void showRightView() {
		rightView.setVisibility(rightView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
