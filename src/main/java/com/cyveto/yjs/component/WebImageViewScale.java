/*
 * Shows the image fitted and centred, with a zoom matrix on top. The scale detector and one-finger
 * moves change that matrix, and apply clamps it and combines it with the fit on every touch. A new
 * drawable, resource or size resets the zoom to 1.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.braneza.BeeFramework.view.WebImageView;

/**
 * A web image shown whole in the view, which the user can zoom with two fingers (up to maxZoom)
 * and move while zoomed. While zoomed, or during a pinch, the parent pager does not take the
 * touches.
 */
public class WebImageViewScale extends WebImageView {

	/**
	 * Holds the user's zoom and pan in view coordinates; apply multiplies it onto the fit matrix.
	 */
	private Matrix zoomMatrix;
	/**
	 * The total zoom so far; the scale callback keeps it between 1 and maxZoom.
	 */
	private float zoom = 1f;
	private float maxZoom = 3f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public WebImageViewScale(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoomMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is clamped so the total stays in 1..maxZoom. Example: zoom 2.5,
				// maxZoom 3 and a detector factor of 1.5 give min(1.2, 1.5) = 1.2, so zoom becomes
				// 3.
				float factor = Math.max(1f / zoom, Math.min(maxZoom / zoom, detector.getScaleFactor()));
				zoom *= factor;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// When a finger of two is lifted, the one that stays goes on moving the image.
		int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		float x = event.getX(i), y = event.getY(i);
		// Panning needs exactly one finger and no pinch in progress, so a pinch does not also drag
		// the image.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !scaleDetector.isInProgress()) {
			zoomMatrix.postTranslate(x - lastX, y - lastY);
		}
		// The position is stored on every event, so the first move after a touch-down is measured
		// from the down point.
		lastX = x;
		lastY = y;
		// This is recomputed on every event, so the parent may intercept again once the zoom is
		// back near 1 and only one finger is down.
		getParent().requestDisallowInterceptTouchEvent(zoom > 1.01f || event.getPointerCount() > 1);
		// apply runs after every event, so any pan is clamped straight away.
		apply();
		return true;
	}

	private void resetZoom() {
		// Called from the ImageView constructor too, before the fields are set.
		if (zoomMatrix == null) {
			return;
		}
		// Resetting also drops any pan, as the matrix returns to identity.
		zoom = 1f;
		zoomMatrix.reset();
		apply();
	}

	/**
	 * Keeps the zoomed view covering the view's area, then shows the image centred and fitted to
	 * the view with the zoom applied on top.
	 */
	private void apply() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0) {
			return;
		}
		float[] v = new float[9];
		zoomMatrix.getValues(v);
		// The pan is kept between width * (1 - zoom) and 0. Example: width 400 and zoom 2 allow
		// -400..0, so a pan of 50 gives dx = -50. At zoom 1 the range is just 0, so a pan at zoom
		// 1 is undone.
		float dx = Math.min(0, Math.max(getWidth() * (1 - zoom), v[Matrix.MTRANS_X])) - v[Matrix.MTRANS_X];
		float dy = Math.min(0, Math.max(getHeight() * (1 - zoom), v[Matrix.MTRANS_Y])) - v[Matrix.MTRANS_Y];
		zoomMatrix.postTranslate(dx, dy);

		Matrix m = new Matrix();
		// When the drawable has no intrinsic size, the fit is skipped and only the zoom matrix
		// applies.
		if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			m.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		// The fit is applied first and the zoom afterwards, so zoom and pan work in view pixels.
		m.postConcat(zoomMatrix);
		setImageMatrix(m);
	}
}
