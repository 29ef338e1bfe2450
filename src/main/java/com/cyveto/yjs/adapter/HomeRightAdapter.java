/*
 * Shows brand names mixed with letter heading rows and listens for touches on a LetterListView. A
 * touched letter that has a heading scrolls listView to that heading and shows the letter large in
 * a floating window overlay. The overlay is hidden and removed 1.5 seconds after the last touch,
 * and the next touch creates it again. alphaIndexer and sections are built from dataList in the
 * constructor and rebuilt on notifyDataSetChanged, so lookups match the current data.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.LetterListView;
import com.cyveto.yjs.protocol.BRANDSLETTERINDEX;
import com.cyveto.yjs.util.Utility;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeRightAdapter extends BeeBaseAdapter implements LetterListView.OnTouchingLetterChangedListener {
	
	private ListView listView;
	private Handler handler;
	private OverlayThread overlayThread;
	private TextView overlay;
	/**
	 * Maps each heading letter to its position in dataList.
	 */
	private HashMap<String,Integer> alphaIndexer;
	/**
	 * Same length as dataList; it holds the letter only at heading positions and null elsewhere.
	 */
	private String[] sections;


	public HomeRightAdapter(Context context, ListView listView, ArrayList<BRANDSLETTERINDEX> dataList) {
		super(context, dataList);
		
		this.listView = listView;
		// The default constructor ties the handler to the constructing thread's looper, which is
		// where the overlay hide runs.
		handler  = new Handler();
		overlayThread = new OverlayThread();
		initIndex();
	}
	
	private void initIndex(){
		alphaIndexer = new HashMap<String,Integer>();
		sections = new String[dataList.size()];
		for(int i=0;i<dataList.size();i++){
			BRANDSLETTERINDEX brandsletterindex = (BRANDSLETTERINDEX) dataList.get(i);
			if(brandsletterindex.isIndex){
				// If two headings share a letter, the later put overwrites the earlier one, so the
				// last heading wins.
				alphaIndexer.put(brandsletterindex.brand_letter, i);
				sections[i] = brandsletterindex.brand_letter;
			}
		}
	}
	
	private void initOverlay(){
		overlay = new TextView(mContext);
		overlay.setTextColor(Color.rgb(51, 153, 255));
		overlay.setTextSize(34);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is not focusable or touchable, so it never takes focus or touches from the
		// list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
	            	WindowManager.LayoutParams.WRAP_CONTENT,
				 	WindowManager.LayoutParams.WRAP_CONTENT,
		            WindowManager.LayoutParams.TYPE_APPLICATION,
			        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
			    	WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				 	PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	public void dismiss(){
		// Removing the pending hide first stops it from running against an overlay that is already
		// gone; the null reset makes the next touch build a new one.
		handler.removeCallbacks(overlayThread);
		if(overlay!=null){
			WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
		}
		overlay = null;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The index is rebuilt before the base notification so that letter lookups match the new
		// data once the list redraws.
		initIndex();
		super.notifyDataSetChanged();
	}

	protected class Holder extends BeeCellHolder{
		public TextView name;
		
	}
	
	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.name = (TextView) cellView.findViewById(R.id.name);
		
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,
			BeeCellHolder cellHolder) {
		Holder holder = (Holder) cellHolder;
		
		final BRANDSLETTERINDEX brandsletterindex = (BRANDSLETTERINDEX) dataList.get(position);
		holder.name.setText(brandsletterindex.brand_name);
		
		if(brandsletterindex.isIndex){
			// Heading rows are disabled and given a dark background with no padding. Normal rows
			// get 5 dp of vertical padding and a selector background, and both kinds are set each
			// time because rows are recycled.
			cellView.setEnabled(false);
			cellView.setBackgroundColor(Color.parseColor("#292829"));
			cellView.setPadding(0, 0, 0, 0);
			
			holder.name.setTextColor(Color.parseColor("#8c8a8c"));
		}
		else{
			int padding = Utility.dip2px(mContext, 5);
			cellView.setEnabled(true);
			cellView.setBackgroundResource(R.drawable.sel_home_right_item);
			cellView.setPadding(0, padding, 0, padding);
			
			holder.name.setTextColor(Color.parseColor("#c6c7c6"));
		}

		return cellView;
	}

	public View createCellView() {
		return mInflater.inflate(R.layout.home_right_item, null);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		
		// Letters with no heading in the data are ignored.
		if(alphaIndexer.get(s) != null){
			int position = alphaIndexer.get(s);
			if(overlay==null){
				initOverlay();
			}
			
			listView.setSelection(position);
			// The position came from alphaIndexer, so sections holds a non-null letter there.
			overlay.setText(sections[position]);
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the earlier hide makes each new touch restart the 1.5-second delay.
			handler.removeCallbacks(overlayThread);
			// 延迟1.5秒后隐藏并移除overlay
			handler.postDelayed(overlayThread, 1500);
		}
	}
	
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Hides the overlay, then dismiss removes it from the window and clears the field.
			overlay.setVisibility(View.GONE);
			dismiss();
		}
	}
}
