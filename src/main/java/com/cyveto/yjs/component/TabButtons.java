/*
 * A horizontal strip of equal-width text tabs in which one tab at a time is marked as selected.
 * addButton inflates a tab_button row, stores its position as the view tag and sets this view as
 * its click handler. onClick turns the tag back into an index and calls selectTab. selectTab
 * recolours every tab, shows the line only under the chosen one and passes the choice to an
 * AdapterView.OnItemClickListener.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;

public class TabButtons extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private int TabBg = Color.parseColor("#6e015e");
    private int TextClolrBgSel = Color.parseColor("#b9ba90");
    private int TextColor;
    private int TextColorSel;

    private int currentIndex = -1;
    private AdapterView.OnItemClickListener onItemClickListener;

    public TabButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setBackgroundResource(R.drawable.layer_stroke_bottom);

        TextColor = context.getResources().getColor(R.color.text2);
        TextColorSel = context.getResources().getColor(R.color.style);
    }

    public int addButton(int titleID){
        String title = mContext.getResources().getString(titleID);
        return addButton(title);
    }

    public int addButton(String title){
        // The index is the child count before adding, so buttons added in order get 0, 1, 2, and
        // the tag matches the child position as long as no child is removed.
        int index = getChildCount();

        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_button,null);
        TextView tab_text = (TextView) view.findViewById(R.id.tab_text);
        tab_text.setText(title);
        tab_text.setTextColor(TextColor);
        view.setTag(index);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        addView(view,params);
        view.setOnClickListener(this);
        return index;
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        selectTab(index);
    }

    public void selectTab(int index) {
        // Selecting the current tab, or an index outside 0 to childCount-1, does nothing; with
        // three tabs, selectTab(3) is ignored.
        if(currentIndex!=index && index >= 0 && index <= getChildCount()-1){
            for(int i=0;i<getChildCount();i++){
                View child = getChildAt(i);
                TextView tab_text = (TextView) child.findViewById(R.id.tab_text);
                View tab_line = child.findViewById(R.id.tab_line);
                if (i == index){
                    tab_text.setTextColor(TextColorSel);
                    tab_line.setVisibility(VISIBLE);
                }else{
                    tab_text.setTextColor(TextColor);
                    tab_line.setVisibility(INVISIBLE);
                }
            }

            if(onItemClickListener!=null){
                // The listener receives a null parent and an id of 0, so it can rely only on the
                // position and the view.
                onItemClickListener.onItemClick(null, getChildAt(index), index, 0);
            }
            // currentIndex is set only after the listener returns, so during the callback it still
            // holds the previous tab, which is -1 on the first selection.
            currentIndex=index;
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
