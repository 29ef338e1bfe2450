/*
 * Shows a list of web images as the frames of a spin view. setUrlStringList stores the URLs and
 * starts one WebImageManagerRetriever per URL, and onWebImageLoad gathers the results by URL in
 * bitmapMap. The first image to arrive is shown at once. When every URL has a bitmap and autoRoate
 * is on, a Timer plays frames through the Handler. Horizontal drags and roate step currentIndex
 * around the list with wrap-around, and showImage draws the frame at currentIndex if its bitmap
 * has arrived.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.braneza.BeeFramework.view.WebImageManagerRetriever;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ImageView360 extends ImageView implements
		WebImageManagerRetriever.OnWebImageLoadListener {
	/**
	 * Drives autoplay; it is replaced on each autoRoate call and cancelled by the handler once the
	 * index wraps to 0.
	 */
	private Timer timer;
	// 识别滑动的精度，小于该像素距离不算滑动
	// 这个数字越小，识别率和灵敏感越高
	private float slipDelta = 16f;

	// 自动播放的时间
	private int roateTime = 180;

	// 是否自动播放
	private boolean autoRoate = true;

	private List<String> urlStringList = new ArrayList<String>();

	private Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();

	private int currentIndex = 0;

	private PointF lastPoint = new PointF();

	/**
	 * Handler() binds to the Looper of the thread that built the view, so ticks from the Timer
	 * thread reach setImageBitmap through this handler. Each message advances one frame.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (urlStringList.size() > 0) {
				currentIndex = (currentIndex + 1) % urlStringList.size();
				showImage();
			} else {
				currentIndex = 0;
			}
			// Wrapping to 0 ends autoplay, so it never loops; an empty list also lands here and
			// stops the timer.
			if (currentIndex == 0) {
				timer.cancel();
			}
		}
	};

	public ImageView360(Context context) {
		super(context);

	}

	public ImageView360(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ImageView360(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startLoadWebImage() {
		// Emptying the map makes the first image of the new list show on arrival, because
		// onWebImageLoad tests for an empty map.
		bitmapMap.clear();

		for (String urlString : urlStringList) {
			WebImageManagerRetriever webImageManagerRetriever = new WebImageManagerRetriever(
					getContext(), urlString, -1, this);
			webImageManagerRetriever.execute();
		}
	}

	protected void showImage() {
		// An index out of range, or a bitmap not yet loaded, leaves the current image on screen.
		if (currentIndex >= 0 && currentIndex < urlStringList.size()) {
			Bitmap bm = bitmapMap.get(urlStringList.get(currentIndex));
			if (bm != null) {
				setImageBitmap(bm);
			}
		}
	}

	protected void autoRoate() {
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		// Autoplay starts 10 frames before the end and stops on wrapping to 0. With 36 URLs it
		// starts at 26 and shows 27 to 35 and then 0. With fewer than 10 URLs it starts at 0 and
		// plays one full cycle.
		currentIndex = urlStringList.size() - 10;
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// roateTime is both the first delay and the period, in milliseconds.
		timer.scheduleAtFixedRate(task, roateTime, roateTime);
	}

	public void roate(int delta) {
		if (urlStringList.size() == 0) {
			return;
		}
		// Java's % keeps the sign of the left operand, so a negative result is shifted up. Index 0
		// with delta -1 and 36 URLs gives -1, which becomes 35.
		currentIndex = (currentIndex + delta) % urlStringList.size();
		if (currentIndex < 0) {
			currentIndex += urlStringList.size();
		}
		showImage();
	}

	public void clear() {
		bitmapMap.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PointF currPoint = new PointF(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPoint.set(currPoint);
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = currPoint.x - lastPoint.x;
			// Swiping works only after every URL has a bitmap. Duplicate URLs share one map entry,
			// so the sizes never match and neither swiping nor autoplay starts.
			if (urlStringList.size() > 0
					&& bitmapMap.size() == urlStringList.size()
					&& Math.abs(deltaX) >= slipDelta) {
				int index = 1;
				// A drag to the left steps forward; a drag to the right steps back.
				if (deltaX < 0) {
					index = 1;
				} else {
					index = -1;
				}
				currentIndex = (currentIndex + index) % urlStringList.size();
				if (currentIndex < 0) {
					currentIndex += urlStringList.size();
				}
				// Moving the anchor after each step makes a long drag advance one frame per
				// slipDelta pixels. A 40 px drag to the left with the default 16 moves two frames.
				lastPoint.set(currPoint);
				showImage();
			}
			break;
		}
		return true;
	}

	public List<String> getUrlStringList() {
		return urlStringList;
	}

	public void setUrlStringList(List<String> urlStringList) {
		if (urlStringList == null) {
			return;
		}
		// The caller's list is kept by reference, so later changes to it affect the size checks
		// and frame lookups.
		this.urlStringList = urlStringList;
		startLoadWebImage();
	}

	@Override
	public void onWebImageLoad(String urlString, Bitmap bitmap) {
		// An image of an earlier list, still loading when the list was set again, is dropped.
		if (!urlStringList.contains(urlString)) {
			return;
		}
		// An empty map means this is the first image of the current list, so it is shown right
		// away and the index jumps to its position.
		if (bitmapMap.size() == 0) {
			currentIndex = urlStringList.indexOf(urlString);
			setImageBitmap(bitmap);
		}
		bitmapMap.put(urlString, bitmap);
		// Autoplay starts when the image that completes the set arrives.
		if (bitmapMap.size() == urlStringList.size() && autoRoate) {
			autoRoate();
		}
	}

	@Override
	public void onWebImageError() {
	}

	public float getSlipDelta() {
		return slipDelta;
	}

	public void setSlipDelta(float slipDelta) {
		this.slipDelta = slipDelta;
	}

	public int getRoateTime() {
		return roateTime;
	}

	public void setRoateTime(int roateTime) {
		this.roateTime = roateTime;
	}

	public boolean isAutoRoate() {
		return autoRoate;
	}

	public void setAutoRoate(boolean autoRoate) {
		this.autoRoate = autoRoate;
	}

}
