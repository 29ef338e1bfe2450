/*
 * Looks a URL up in android-query's file cache, decodes the file and shrinks it with scale. The
 * network loader shares scale, so both paths size images the same way.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidquery.AQuery;

import java.io.File;

/**
 * Reads images that WebImageManagerRetriever has cached on disk.
 */
public class WebImageCache {

	/**
	 * Returns null when the image is not cached; targetWidth as in WebImageManagerRetriever.
	 */
	public Bitmap getBitmapFromDiskCache(Context context, String url, int targetWidth) {
		File file = new AQuery(context).getCachedFile(url);
		if (file == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		// decodeFile yields null for an unreadable or non-image file, which is reported as not
		// cached.
		return bitmap == null ? null : scale(bitmap, targetWidth);
	}

	static Bitmap scale(Bitmap bitmap, int targetWidth) {
		if (targetWidth <= 0 || bitmap.getWidth() <= targetWidth) {
			return bitmap;
		}
		// Keeps the aspect ratio in integer math: 1000x600 scaled to width 500 gives a height of
		// 600*500/1000 = 300. It never scales up.
		return Bitmap.createScaledBitmap(bitmap, targetWidth, bitmap.getHeight() * targetWidth / bitmap.getWidth(), true);
	}
}
