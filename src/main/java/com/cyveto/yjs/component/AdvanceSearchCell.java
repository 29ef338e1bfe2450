/*
 * Row view for one specification in an advanced search. It shows the name with a single- or
 * multiple-choice suffix, and below it the value labels two per inflated row.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.SPECIFICATION;
import com.cyveto.yjs.protocol.SPECIFICATION_VALUE;

import java.util.List;

public class AdvanceSearchCell extends LinearLayout {
	private Context mContext;
	
	private TextView specNameTextView;

	private LinearLayout specValueLayout;
	
	public AdvanceSearchCell(Context context, AttributeSet attrs) {

		super(context, attrs);

		this.mContext = context;
	}
	
	/**
	 * Finds the child views on the first call and clears old rows on later calls, so bindData can
	 * bind the same cell again.
	 */
	void init() {
		if(specNameTextView==null) {
			specNameTextView = (TextView) findViewById(R.id.specification_name);
		}
		
		if(specValueLayout==null) {
			specValueLayout = (LinearLayout) findViewById(R.id.specification_value);
		}
		else {
			specValueLayout.removeAllViews();
		}
	}
	
	public void bindData(SPECIFICATION specification) {
		init();
		
		// attr_type "1" marks single choice; any other value gets the multiple-choice suffix.
		if(specification.attr_type.compareTo("1")==0) {
			specNameTextView.setText(specification.name + "(单选)");
		}
		else  {
			specNameTextView.setText(specification.name + "(复选)");
		}
		
		// Steps by two, one row per pair. With 5 values the rows start at 0, 2 and 4, and the last
		// row has rowCount 1, so its second label keeps its inflated text.
		for(int i = 0; i < specification.value.size(); i+=2) {
			AdvanceSearchValueCell itemCell = (AdvanceSearchValueCell) LayoutInflater.from(mContext).inflate(R.layout.advance_search_cell_value, null);
			itemCell.init();
			
			int distance = specification.value.size() - i;
			int rowCount = distance >= 2 ? 2 : distance;
			
			List<SPECIFICATION_VALUE> rowValues = specification.value.subList(i, i + rowCount);
			itemCell.specOne.setText(rowValues.get(0).label);
			if(rowCount == 2) {
				itemCell.specTwo.setText(rowValues.get(1).label);
			}
			
			specValueLayout.addView(itemCell);
		}
	}
}
