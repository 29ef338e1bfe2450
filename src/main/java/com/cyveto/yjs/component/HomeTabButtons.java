/*
 * Builds a row of text tabs at runtime and tracks which one is selected. addButton inflates a tab
 * and tags it with its index. It sizes the tab to a quarter of the screen width when this bar sits
 * in a HorizontalScrollView, and to an equal weighted share of the row otherwise. Taps and
 * selectTab restyle every tab and report the index to an AdapterView.OnItemClickListener. In the
 * scrolling case they also scroll so the neighbouring tabs stay visible.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.util.Utility;

public class HomeTabButtons extends LinearLayout implements View.OnClickListener{
	
	private int TextColor = Color.parseColor("#575757");
	private int TextColorSel = Color.WHITE;
	private int TextClolrBgSel = Color.parseColor("#b9ba90");
	private int displayMetricsWidth;
	
	/**
	 * -1 means nothing is selected, so the first selectTab(0) always takes effect.
	 */
	private int currentIndex = -1;
	private Context mContext;
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * This is set only when addButton finds a scroll-view parent, so tabs must be added after this
	 * bar is in its parent for scrolling to apply.
	 */
	private HorizontalScrollView horizontalScrollView;
	
	public HomeTabButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		displayMetricsWidth = Utility.getDisplayMetricsWidth(context);
	}
	
	public int addButton(int title){
		return addButton(mContext.getResources().getString(title));
	}
	
	public int addButton(String title){
		// The index equals the child count before adding, so tabs are numbered 0, 1, 2 in
		// insertion order, and onClick reads it back from the tag.
		int index = getChildCount();
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.home_tab_button, null);
		
		TextView tab_text = (TextView) view.findViewById(R.id.tab_text);
		tab_text.setText(title);
		tab_text.setTextSize(15);
		view.setTag(Integer.valueOf(index));
		
		ViewParent vp = this.getParent();
		if(vp != null && vp instanceof HorizontalScrollView){
			
			horizontalScrollView = (HorizontalScrollView)vp;
			
			// grow this bar by a quarter screen per tab inside the scroll view
			ViewGroup.LayoutParams params = getLayoutParams();
			// A negative width such as MATCH_PARENT or WRAP_CONTENT is reset to 0 before growing.
			// For example, on a 1080 px wide screen each tab is 270 px, and five tabs make the bar
			// 1350 px wide.
			if(params.width < 0) params.width = 0;
			params.width += (displayMetricsWidth / 4);
			
			params = new LinearLayout.LayoutParams(displayMetricsWidth / 4, LayoutParams.WRAP_CONTENT);
			addView(view, params);
		}else{
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			addView(view, params);
		}
		view.setOnClickListener(this);
		return index;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer)v.getTag();
		selectTab(index);
		
	}
	
	public void selectTab(int index) {
		// Re-selecting the current tab does nothing and does not notify the listener again.
		if(currentIndex == index || index < 0 || index > (getChildCount()-1))
			return;

		for(int i=0; i< getChildCount(); i++){
			View child = getChildAt(i);
			TextView tab_text = (TextView) child.findViewById(R.id.tab_text);
			View tabLine = child.findViewById(R.id.tab_line);
			if(i == index){
				tab_text.setTextColor(TextColorSel);
				tab_text.setTextSize(16.5f);
				tab_text.setBackgroundColor(TextClolrBgSel);
			}else{
				tab_text.setTextColor(TextColor);
				tab_text.setTextSize(15f);
				tab_text.setBackgroundColor(0);
			}
		}
		currentIndex = index;
		if(onItemClickListener != null){
			// The listener gets a null parent and an id of 0, so only the view and the position
			// carry meaning.
			onItemClickListener.onItemClick(null, getChildAt(index), index, 0);
		}
		
		if(horizontalScrollView != null){
			autoScroll(index);
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	
	/**
	 * Scrolls right first so the tab after the selection fully shows, or the selection itself if
	 * it is the last tab. Only when no right scroll was needed does it scroll left to reveal the
	 * tab before it. Example: with a 1080 px viewport, 270 px tabs and scrollX 0, selecting tab 3
	 * gives an offset of 1350 - 0 - 1080 = 270, so it scrolls 270 px right.
	 */
	protected void autoScroll(int selectIndex){
		
		int childCount = getChildCount();
		View childV = getChildAt(selectIndex);
		
		int currentScrollX = horizontalScrollView.getScrollX();
		// This is the visible width inside the scroll view's padding.
		int scrollW = horizontalScrollView.getWidth() - horizontalScrollView.getPaddingLeft() - horizontalScrollView.getPaddingRight();
		int offset;
		if(selectIndex + 1 < childCount){
			View nextChildV = getChildAt(selectIndex + 1);
			int nextChildVR = nextChildV.getRight();
			offset = nextChildVR - currentScrollX - scrollW;
			if(offset > 0){
				horizontalScrollView.scrollBy(offset, 0);
				return;
			}
		}else{
			offset = childV.getRight()- currentScrollX - scrollW;
			if(offset > 0){
				horizontalScrollView.scrollBy(offset, 0);
				return;
			}
		}
		
		// left
		if(selectIndex - 1 >= 0){
			View prevChildV = getChildAt(selectIndex - 1);
			int prevChildVL = prevChildV.getLeft();
			offset = prevChildVL - currentScrollX;
			if(offset < 0){
				horizontalScrollView.scrollBy(offset, 0);
			}
		}else{
			offset = childV.getLeft() - currentScrollX;
			if(offset < 0){
				horizontalScrollView.scrollBy(offset, 0);
			}
		}
		
	}
	
    public int getCurrentIndex() {
        return currentIndex;
    }
}
