/*
 * Wraps a full-size drop-down PopupWindow that lists brands through BrandsBarAdapter. The caller
 * builds it with the brand list, wires item clicks and dismissal through the setters, and opens it
 * under an anchor view with show.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.BrandsBarAdapter;
import com.cyveto.yjs.protocol.BRANDS;

import java.util.ArrayList;

public class BrandsBar {
    private Context mContext;
    private View contentView;
    private PopupWindow popupWindow;
    private ListView listview;
    private BrandsBarAdapter brandsBarAdapter;

    public BrandsBar(Context context, ArrayList<BRANDS> list) {
        this.mContext = context;
        contentView = LayoutInflater.from(mContext).inflate(
                R.layout.brands_toolbar, null);
        listview = (ListView) contentView.findViewById(R.id.listview);
        brandsBarAdapter = new BrandsBarAdapter(mContext, list);
        popupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Focusable plus a non-null background lets the popup close on the back key or a tap
        // outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        listview.setAdapter(brandsBarAdapter);
        // Taps on the popup's own background, outside the list rows, also close it.
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    public void notifyDataSetChanged() {
        brandsBarAdapter.notifyDataSetChanged();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listview.setOnItemClickListener(l);
    }

    public void setSelectBrandsId(String brands_id) {
        brandsBarAdapter.setSelectBrandsId(brands_id);
    }

    /**
     * Places the popup directly below v with no offset.
     */
    public void show(View v) {
        popupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Guarded by isShowing, so calling it while the popup is closed does nothing.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
