/*
 * A weighted row of text tabs with grey and toolbar-coloured text on a light fixed background,
 * where the tab_sel_bottom view of each row is hidden. addButton tags each row with its index. A
 * click, or a direct selectTab call, recolours the tabs, moves the visible line and notifies an
 * AdapterView.OnItemClickListener. The chosen index is available through getCurrentIndex.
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

public class TabButtons2 extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private int TabBg = Color.parseColor("#6e015e");
    private int TextClolrBgSel = Color.parseColor("#b9ba90");
    private int TextColor;
    private int TextColorSel;

    private int currentIndex = -1;
    private AdapterView.OnItemClickListener onItemClickListener;

    public TabButtons2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TextColor = Color.parseColor("#7b7b7b");
        TextColorSel = context.getResources().getColor(R.color.toolbar_style);

        setBackgroundColor(Color.parseColor("#f7f7f7"));
    }

    public int addButton(int titleID){
        String title = mContext.getResources().getString(titleID);
        return addButton(title);
    }

    public int addButton(String title){
        int index = getChildCount();

        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_button,null);
        View tab_sel_bottom = view.findViewById(R.id.tab_sel_bottom);
        TextView tab_text = (TextView) view.findViewById(R.id.tab_text);
        tab_text.setText(title);
        tab_text.setTextColor(TextColor);
        // GONE removes this view from layout entirely, unlike the INVISIBLE used for tab_line,
        // which still takes up space.
        tab_sel_bottom.setVisibility(GONE);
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
        // Repeated or out-of-range indexes are ignored; with two tabs, calling selectTab(1) twice
        // runs once, and selectTab(2) never runs.
        if(currentIndex!=index && index >= 0 && index <= getChildCount()-1){
            // The index is stored before the loop and the callback, so a listener calling
            // getCurrentIndex already sees the new tab, and a nested selectTab with the same index
            // is ignored.
            currentIndex = index;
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
                onItemClickListener.onItemClick(null, getChildAt(index), index, 0);
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns -1 until a tab has been selected, even after buttons have been added.
     */
    public int getCurrentIndex(){
        return currentIndex;
    }
}
