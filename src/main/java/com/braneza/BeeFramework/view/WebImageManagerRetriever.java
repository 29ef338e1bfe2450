/*
 * Wraps one android-query Bitmap request. execute builds an AjaxCallback with the disk file cache
 * on, starts it, and forwards the result, scaled by WebImageCache.scale, to the listener.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * Loads one image by URL in the background, from the disk cache when it is there, else from the
 * network (caching it to disk), and reports it to the listener on the main thread.
 */
public class WebImageManagerRetriever {

	public interface OnWebImageLoadListener {
		void onWebImageLoad(String url, Bitmap bitmap);

		void onWebImageError();
	}

	private final Context context;
	private final String url;
	private final int targetWidth;
	private final OnWebImageLoadListener listener;

	/**
	 * targetWidth > 0 scales a wider image down to it; -1 keeps its size.
	 */
	public WebImageManagerRetriever(Context context, String url, int targetWidth, OnWebImageLoadListener listener) {
		this.context = context;
		this.url = url;
		this.targetWidth = targetWidth;
		this.listener = listener;
	}

	public void execute() {
		AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
			@Override
			public void callback(String u, Bitmap bitmap, AjaxStatus status) {
				// A null bitmap covers any failure, network or decode, and no status detail
				// reaches the listener.
				if (bitmap == null) {
					listener.onWebImageError();
				} else {
					// Reports the url given to the constructor, not the callback's u, so it equals
					// what the caller asked for.
					listener.onWebImageLoad(url, WebImageCache.scale(bitmap, targetWidth));
				}
			}
		};
		// fileCache(true) stores the download where AQuery.getCachedFile, used by WebImageCache,
		// can find it.
		cb.url(url).type(Bitmap.class).fileCache(true);
		new AQuery(context).ajax(cb);
	}
}
