/*
 * Lists goods names from search results, wrapping each match of the current keyword in a coloured
 * font tag and rendering the name as HTML. setKeywords has to be called before rows bind, since
 * bindData uses the field directly.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class SearchListViewAdapter extends BeeBaseAdapter
{
    /**
     * Read on every bind, so changing it and refreshing the list recolours all rows.
     */
    private String keywords;
    
    public SearchListViewAdapter(Context context, ArrayList<SIMPLEGOODS> list)
    {
        super(context, list);
    }

    protected BeeCellHolder createCellHolder(View cell)
    {
    	Holder holder = new Holder();
        holder.name = (TextView)cell.findViewById(R.id.name);
        return holder;
    }

    protected View bindData(int position, View view, ViewGroup parent, BeeCellHolder cellHolder)
    {
    	Holder holder = (Holder)cellHolder;
        SIMPLEGOODS item = (SIMPLEGOODS)dataList.get(position);
        
        // Highlight the search keywords in the goods name
        String html = item.name.replace(keywords, "<font color=\"#fd383a\">"+keywords+"</font>");
        // String.replace is literal and case-sensitive, so "tea cup tea" with keyword "tea" gets
        // two coloured spans; other markup in a name is parsed as HTML too.
        holder.name.setText(Html.fromHtml(html));
        
        return null;
    }

    public View createCellView()
    {
        return mInflater.inflate(R.layout.search_listview_item, null);
    }
    
    class Holder extends BeeCellHolder
    {
        TextView name;
    }

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
}
