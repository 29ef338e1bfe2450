/*
 * Pages through PHOTO urls, building a fresh full-size WebImageView for each page as the pager
 * asks and dropping it on destroy. setmList swaps the list, and because getItemPosition always
 * returns NONE, every live page is rebuilt.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.PHOTO;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

/**
 * The goods detail's photo pager: one web image a page.
 */
public class GoodDetailPhotoAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * The list starts empty, so getCount is 0 until setmList is called.
	 */
	private ArrayList<PHOTO> mList = new ArrayList<PHOTO>();

	public GoodDetailPhotoAdapter(Context context) {
		mContext = context;
	}

	/** Shows these photos; the pages are rebuilt at once. */
	public void setmList(ArrayList<PHOTO> list) {
		// The list is kept by reference; a null argument would fail in getCount.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebImageView image = new WebImageView(mContext);
		// CENTER_CROP fills the page and trims any overflow while keeping the aspect ratio.
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageWithURL(mContext, mList.get(position).img, R.drawable.default_image);
		// The image is added with match-parent params so it fills the pager.
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// The list may have been replaced: every page is built again.
		return POSITION_NONE;
	}
}
