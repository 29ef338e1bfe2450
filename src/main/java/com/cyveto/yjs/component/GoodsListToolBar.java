/*
 * Drives a goods-list sort bar of three tabs and an optional filter button, and reports each
 * choice to one OnSelectListener. A tab tap goes from onClick to select. select keeps each tab's
 * sort direction as a bit in the sort byte, redraws all three tabs through reSetStatus and
 * updateView, then reports the tab index and its direction. The filter reports index 3 and stays
 * highlighted until resetFilter is called. Child views are looked up in onFinishInflate, so
 * setFilterShow, select and resetFilter need inflation to have finished.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;

public class GoodsListToolBar extends LinearLayout implements View.OnClickListener{
	
	private View tab_one;
	private View tab_two;
	private View tab_three;
	private TextView title_tabone;
	private TextView title_tabtwo;
	private TextView title_tabthree;
	private ImageView sort_tabone;
	private ImageView sort_tabtwo;
	private ImageView sort_tabthree;
	private TextView filter;
	private View line_v_3;
	
	/**
	 * -1 means no tab has been chosen yet, so the first selection of any tab never counts as a
	 * repeat.
	 */
	private int lastSelect = -1;
	private int currentSelect;
	/**
	 * Bit 0x80 >> index holds the direction for tab index: 0x80, 0x40 and 0x20 for tabs 0 to 2,
	 * and a set bit means ascending. It starts at 0, so every tab first reports descending.
	 */
	private byte sort;
	
	
	private OnSelectListener onSelectListener;
	
	private int textColor;
	private int selTextColor;
	
	private Animation animationUp;
	private Animation animationDown;

	public GoodsListToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		tab_one = findViewById(R.id.tab_one);
		tab_two = findViewById(R.id.tab_two);
		tab_three = findViewById(R.id.tab_three);
		
		title_tabone = (TextView)findViewById(R.id.title_tabone);
		title_tabtwo = (TextView)findViewById(R.id.title_tabtwo);
		title_tabthree = (TextView)findViewById(R.id.title_tabthree);
		
		sort_tabone = (ImageView)findViewById(R.id.sort_tabone);
		sort_tabtwo = (ImageView)findViewById(R.id.sort_tabtwo);
		sort_tabthree = (ImageView)findViewById(R.id.sort_tabthree);
		
		filter = (TextView)findViewById(R.id.filter);
		line_v_3 = findViewById(R.id.line_v_3);
		
		textColor = Color.parseColor("#777777");
		selTextColor = Color.parseColor("#ed008d");
		
		animationUp = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);
		animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);
		
		tab_one.setOnClickListener(this);
		tab_two.setOnClickListener(this);
		tab_three.setOnClickListener(this);
		filter.setOnClickListener(this);
		super.onFinishInflate();
	}
	
	public void setFilterShow(boolean show){
		if(show){
			line_v_3.setVisibility(View.VISIBLE);
			filter.setVisibility(View.VISIBLE);
		}else{
			line_v_3.setVisibility(View.GONE);
			filter.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tab_one:
			select(0);
			break;
		case R.id.tab_two:
			select(1);
			break;
		case R.id.tab_three:
			select(2);
			break;
		case R.id.filter:
			// The filter always reports up as true, so the listener can tell it apart only by
			// index 3.
			if(onSelectListener!=null){
				onSelectListener.OnSelect(3, true);
			}
			filter.setTextColor(selTextColor);
			break;
		}
	}
	
	public void resetFilter(){
		filter.setTextColor(textColor);
	}
	
	public void select(int index){
		// Indexes outside 0 to 2 are ignored, so the filter's 3 never passes through here.
		if(index<=2 && index >= 0){
			currentSelect = index;
			// Only a repeat tap on the same tab flips its direction, and switching tabs keeps each
			// tab's stored direction. Example: select(1) then select(1) leaves sort at 0 and then
			// 0x40, reporting false and then true.
			if(currentSelect == lastSelect){
				sort = (byte) (sort^(0x80 >> index));
			}
			reSetStatus();
			
			if(onSelectListener !=null){
				byte s = (byte) (0x80 >> index);
				onSelectListener.OnSelect(currentSelect, (sort&s) == s);
			}
			
			// This is updated only after reSetStatus, so updateView still sees the previous tab
			// and can detect a repeat tap.
			lastSelect = currentSelect;
		}
	}
	
	public void reSetStatus(){
		updateView(title_tabone, sort_tabone, currentSelect == 0, lastSelect == 0, (sort&0x80)==0x80);
		updateView(title_tabtwo, sort_tabtwo, currentSelect == 1, lastSelect == 1, (sort&0x40)==0x40);
		updateView(title_tabthree, sort_tabthree, currentSelect == 2, lastSelect == 2, (sort&0x20)==0x20);
	}
	
	private void updateView(TextView tv, ImageView iv, boolean isSel, boolean isLastSel, boolean isUp){
		
		tv.setTextColor(isSel? selTextColor : textColor);
		
		if(!isSel){
			tv.setTextColor(textColor);
			if(isUp) iv.setImageResource(R.drawable.asc_arrow_n);
			else iv.setImageResource(R.drawable.des_arrow_n);
		}else{
			tv.setTextColor(selTextColor);
			if(isUp) iv.setImageResource(R.drawable.asc_arrow_p);
			else iv.setImageResource(R.drawable.des_arrow_p);
			// isSel is true here, so this holds only when the same tab was tapped again, and the
			// arrow then rotates to show the flipped direction.
			if(isSel == isLastSel){
				if(isUp) iv.startAnimation(animationUp);
				else iv.startAnimation(animationDown);
			}
		}
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public interface OnSelectListener{
		public void OnSelect(int index, boolean up);
	}

}
