/*
 * Collapsible filter section for one attribute, listing its values two per row as toggle buttons.
 * bindData marks the values already in the given FILTER. A tap on a value runs selectAttrView,
 * which toggles that value and clears the others in the section, and selectAttr writes each change
 * straight into the shared filter's attribute list. A tap on the header shows or hides the value
 * list.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ATTRIBUTE;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.FILTERATTRIBUTE;

import java.util.Iterator;

public class AdvanceSearchItem extends LinearLayout implements android.view.View.OnClickListener {
	private View item_layout;
	private TextView item_name;
	private ImageView item_arrow;
	private LinearLayout item_value;
	
	private ColorStateList normalTextColor;
	
	private FILTER filter;
	
	public AdvanceSearchItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Finds the child views only once, with item_layout as the guard. bindData calls it, and
	 * onClick and selectAttrView rely on views it sets, so bindData must run first.
	 */
	protected void init() {
		if(item_layout==null) {
			item_layout = findViewById(R.id.item_layout);
			item_name = (TextView) findViewById(R.id.item_name);
			item_arrow = (ImageView) findViewById(R.id.item_arrow);
			item_value = (LinearLayout) findViewById(R.id.item_value);
			
			Resources res = getContext().getResources();
			normalTextColor = res.getColorStateList(R.color.spec_text_color);
			
			item_layout.setOnClickListener(this);
		}
	}
	
	/**
	 * Keeps the filter object itself, not a copy, so later taps edit the caller's filter.
	 */
	public void bindData(ATTRIBUTE attribute, FILTER filter) {
		init();
		
		this.filter = filter;
		
		item_name.setText(attribute.attr_name);
		
		item_value.removeAllViews();
		
		for(int i = 0; i < attribute.attr_values.size(); i+=2) {
			AdvanceSearchValueCell itemCell = (AdvanceSearchValueCell) LayoutInflater.from(getContext()).inflate(R.layout.advance_search_cell_value, null);
			
			itemCell.init();
			itemCell.specOne.setText(attribute.attr_values.get(i));
			
			if(isAttrInFilter(attribute.attr_id, attribute.attr_values.get(i), filter)) {
				itemCell.specOne.setTextColor(Color.RED);
				itemCell.specOne.setBackgroundResource(R.drawable.item_info_buy_kinds_btn_active_bg);
				
				itemCell.image1.setVisibility(View.VISIBLE);
			}
			else {
				itemCell.specOne.setTextColor(normalTextColor);
				itemCell.specOne.setBackgroundResource(R.drawable.item_info_buy_kinds_btn_bg_grey);
				
				itemCell.image1.setVisibility(View.GONE);
			}
			
			// The tag carries attr_id so selectAttr can read it back when building or removing a
			// filter entry.
			itemCell.specOne.setTag(attribute.attr_id);
			
			itemCell.specOne.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectAttrView(v);
				}
			});
			
			
			// With an odd number of values the last row hides the second slot's parent as
			// INVISIBLE, so it still takes up its space and the first slot keeps its width.
			if(i + 1 < attribute.attr_values.size()) {
				((View)itemCell.specTwo.getParent()).setVisibility(View.VISIBLE);
				itemCell.specTwo.setText(attribute.attr_values.get(i+1));
				
				if(isAttrInFilter(attribute.attr_id, attribute.attr_values.get(i+1), filter)) {
					itemCell.specTwo.setTextColor(Color.RED);
					itemCell.specTwo.setBackgroundResource(R.drawable.item_info_buy_kinds_btn_active_bg);
					
					itemCell.image2.setVisibility(View.VISIBLE);
				}
				else {
					itemCell.specTwo.setTextColor(normalTextColor);
					itemCell.specTwo.setBackgroundResource(R.drawable.item_info_buy_kinds_btn_bg_grey);
					
					itemCell.image2.setVisibility(View.GONE);
				}
				
				itemCell.specTwo.setTag(attribute.attr_id);
				
				itemCell.specTwo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectAttrView(v);
					}
				});
				
			}
			else {
				((View)itemCell.specTwo.getParent()).setVisibility(View.INVISIBLE);
			}
			
			item_value.addView(itemCell);
		}
	}
	
	/**
	 * A value counts as selected only if some filter entry matches both the id and the value text.
	 * A null attribute list gives false.
	 */
	protected boolean isAttrInFilter(int attr_id, String value, FILTER filter) {
		if(filter.attribute!=null)  {
			Iterator<FILTERATTRIBUTE> iterator = filter.attribute.iterator();
			
			while(iterator.hasNext()) {
				FILTERATTRIBUTE filterAttribute = iterator.next();
				
				if(filterAttribute.attr_id==attr_id && value.equals(filterAttribute.attr_value)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Toggles the value list and swaps the arrow, starting from whatever visibility the list has
	 * now.
	 */
	@Override
	public void onClick(View view) {
		if(item_value.getVisibility()==View.VISIBLE) {
			item_arrow.setImageResource(R.drawable.item_info_body_down_arrow);
            item_value.setVisibility(View.GONE);
		}
		else {
			item_arrow.setImageResource(R.drawable.item_info_body_up_arrow);
			item_value.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Makes selection single-choice within this section: the tapped view flips its state and every
	 * other view is deselected. Tapping a selected value leaves nothing selected.
	 */
	protected void selectAttrView(View v) {
		for(int i = 0; i < item_value.getChildCount(); i++) {
			AdvanceSearchValueCell itemCell = (AdvanceSearchValueCell) item_value.getChildAt(i);
			
			if(itemCell.specOne==v) {
				if(itemCell.image1.getVisibility()==View.GONE) {
					selectAttr(true, itemCell.specOne, itemCell.image1);
				}
				else {
					selectAttr(false, itemCell.specOne, itemCell.image1);
				}
			}
			else {
				selectAttr(false, itemCell.specOne, itemCell.image1);
			}
			
			if(itemCell.specTwo==v) {
				if(itemCell.image2.getVisibility()==View.GONE) {
					selectAttr(true, itemCell.specTwo, itemCell.image2);
				}
				else {
					selectAttr(false, itemCell.specTwo, itemCell.image2);
				}
			}
			else {
				selectAttr(false, itemCell.specTwo, itemCell.image2);
			}
		}
	}
	
	protected void selectAttr(boolean isSelect, TextView tv, ImageView iv) {
		// The tag is the attr_id set in bindData; a view without a tag gives -1.
		int attrId = tv.getTag()==null ? -1 : (Integer)tv.getTag();
		
		// The check icon's visibility stands for the selected state; adding only when it is GONE
		// stops the same value from going into the filter twice.
		if(isSelect && iv.getVisibility()==View.GONE) {
			tv.setTextColor(Color.RED);
			tv.setBackgroundResource(R.drawable.item_info_buy_kinds_btn_active_bg);
			
			iv.setVisibility(View.VISIBLE);
			
			FILTERATTRIBUTE filterAttribute = new FILTERATTRIBUTE();
			filterAttribute.attr_id = attrId;
			filterAttribute.attr_value = tv.getText().toString();
			
			// filter.attribute must be non-null here, unlike in isAttrInFilter.
			filter.attribute.add(filterAttribute);
		}
		else if(iv.getVisibility()==View.VISIBLE) {
			tv.setTextColor(normalTextColor);
			tv.setBackgroundResource(R.drawable.item_info_buy_kinds_btn_bg_grey);
			iv.setVisibility(View.GONE);
			
			// Removes the first entry with this attr_id, whatever its value; this works because
			// the section keeps at most one of its values selected.
			for(int i = 0; i < filter.attribute.size(); i++) {
				FILTERATTRIBUTE filterAttribute = filter.attribute.get(i);
				
				if(filterAttribute.attr_id==attrId) {
					filter.attribute.remove(i);
					
					break;
				}
			}
		}
	}
}
