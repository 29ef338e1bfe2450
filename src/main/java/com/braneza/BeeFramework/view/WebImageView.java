/*
 * setImageWithURL shows the default image at once, remembers the URL and starts a
 * WebImageManagerRetriever; its result is applied only if the URL is still current. onMeasure then
 * sets the height from hwRate or, with rateWithBitmap, from the drawable's intrinsic proportions.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView showing an image by URL, with a default image until it is loaded. Its height can
 * follow a height/width rate, or the loaded image's own rate.
 */
public class WebImageView extends ImageView {

	/**
	 * The URL last given to setImageWithURL.
	 */
	public String urlString;
	/**
	 * Height divided by width; 0 or less leaves the measured height alone.
	 */
	private float hwRate;
	/**
	 * When set, replaces hwRate with the current drawable's own rate once that drawable has a
	 * known width.
	 */
	private boolean rateWithBitmap;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, String url) {
		setImageWithURL(context, url, 0);
	}

	public void setImageWithURL(Context context, String url, int defaultResId) {
		urlString = url;
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		} else {
			// Clears any earlier image, so a reused view does not show the previous URL's picture
			// while the new one loads.
			setImageDrawable(null);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		// -1 keeps the downloaded size, leaving the fitting to onMeasure.
		new WebImageManagerRetriever(context, url, -1, new WebImageManagerRetriever.OnWebImageLoadListener() {
			@Override
			public void onWebImageLoad(String loadedUrl, Bitmap bitmap) {
				// A reused view may have been given another URL meanwhile.
				if (loadedUrl.equals(urlString)) {
					setImageBitmap(bitmap);
				}
			}

			@Override
			public void onWebImageError() {
			}
		}).execute();
	}

	public void setHwRate(float hwRate) {
		this.hwRate = hwRate;
		requestLayout();
	}

	public void setRateWithBitmap(boolean rateWithBitmap) {
		this.rateWithBitmap = rateWithBitmap;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float rate = hwRate;
		Drawable drawable = getDrawable();
		if (rateWithBitmap && drawable != null && drawable.getIntrinsicWidth() > 0) {
			// For example, a 400x300 image gives a rate of 0.75.
			rate = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		}
		if (rate > 0) {
			int width = getMeasuredWidth();
			// Keeps the width from super's measurement. For example, width 600 and rate 0.75 give
			// a height of 450, capped by getMaxHeight, which is Integer.MAX_VALUE unless a maximum
			// height is set.
			setMeasuredDimension(width, Math.min((int) (width * rate), getMaxHeight()));
		}
	}
}
