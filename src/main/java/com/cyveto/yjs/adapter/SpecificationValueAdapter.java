/*
 * Shows each SPECIFICATION_VALUE's label in a TextView built in code rather than from a layout, so
 * rows need no cell holder.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyveto.yjs.protocol.SPECIFICATION_VALUE;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class SpecificationValueAdapter extends BeeBaseAdapter
{
    /**
     * Kept from the constructor so createCellView can construct TextViews.
     */
    private Context mContext;
    
    public SpecificationValueAdapter(Context context, ArrayList list)
    {
        super(context, list);
        mContext = context;
    }

    protected BeeCellHolder createCellHolder(View cell)
    {
        // No views to look up: bindData casts the cell itself to TextView.
        return null;
    }

    protected View bindData(int position, View view, ViewGroup parent, BeeCellHolder cellHolder)
    {
    	SPECIFICATION_VALUE content = (SPECIFICATION_VALUE)dataList.get(position);
        TextView item = (TextView)view;
        
        item.setText(content.label);
        return view;
    }

    public View createCellView()
    {
        TextView itemTextView = new TextView(mContext);
        // Width wraps the label text; height fills the row.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT);
        itemTextView.setLayoutParams(layoutParams);
        
        return itemTextView;
    }
}
