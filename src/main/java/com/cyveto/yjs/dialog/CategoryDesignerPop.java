/*
 * Flattens the category tree into parallel item and depth lists at construction, and shows them as
 * a full-screen popup. The adapter indents each row by its depth and colours it by its select
 * flag. A row tap closes the popup and passes the category at that position to the listener; a tap
 * on the empty area only closes it.
 */
package com.cyveto.yjs.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.CATEGORY_DESIGNER;
import com.cyveto.yjs.util.Utility;

import java.util.ArrayList;

/**
 * Picks one of a shop's goods categories. The tree is shown as one list, sub-categories indented
 * under their parent and the selected one marked; a tap reports it and closes the popup. A tap
 * beside the list just closes it.
 */
public class CategoryDesignerPop implements AdapterView.OnItemClickListener, View.OnClickListener {

	public interface OnResultListener {
		void onResult(CATEGORY_DESIGNER c);
	}

	private Context mContext;
	private PopupWindow popupWindow;
	private OnResultListener onResultListener;
	/**
	 * Rows in display order; getView and onItemClick read it by position.
	 */
	private final ArrayList<CATEGORY_DESIGNER> items = new ArrayList<CATEGORY_DESIGNER>();
	/**
	 * Nesting level for the row at the same position in items; 0 for top-level categories.
	 */
	private final ArrayList<Integer> depths = new ArrayList<Integer>();

	public CategoryDesignerPop(Context context, ArrayList<CATEGORY_DESIGNER> list) {
		mContext = context;
		// The tree is copied once here, so later changes to the tree do not reach the list.
		flatten(list, 0);
		View contentView = LayoutInflater.from(context).inflate(R.layout.category_designer_pop, null);
		ListView listview = (ListView) contentView.findViewById(R.id.listview);
		listview.setAdapter(new Adapter());
		listview.setOnItemClickListener(this);
		contentView.findViewById(R.id.nonespace).setOnClickListener(this);

		// The popup fills the screen; the nonespace view is the area beside the list.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, so the popup takes key input and Back closes it.
		popupWindow.setFocusable(true);
		// A background drawable is set so the platform can dismiss the popup on outside touches.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}

	/**
	 * Depth-first, each parent before its children. Example: A with A1 and A2, then B, gives A(0),
	 * A1(1), A2(1), B(0). su_cat_id is iterated directly, so it must not be null.
	 */
	private void flatten(ArrayList<CATEGORY_DESIGNER> list, int depth) {
		for (CATEGORY_DESIGNER c : list) {
			items.add(c);
			depths.add(depth);
			flatten(c.su_cat_id, depth + 1);
		}
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	public void show(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		// The isShowing check keeps a second dismiss from reaching the window.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup closes before the listener runs.
		dismiss();
		if (onResultListener != null) {
			onResultListener.onResult(items.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is always a TextView made below, so the cast holds; style is set only
			// when a row is first created.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(mContext);
				tv.setTextSize(15);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setMinHeight(Utility.dip2px(mContext, 44));
			}
			CATEGORY_DESIGNER c = items.get(position);
			tv.setText(c.name);
			// Indent is 16dp plus 20dp per level, e.g. depth 2 gives 56dp; the right padding is
			// always 16dp.
			tv.setPadding(Utility.dip2px(mContext, 16 + 20 * depths.get(position)), 0, Utility.dip2px(mContext, 16), 0);
			// Text and background colours come only from the category's select flag; a tap does
			// not change them.
			tv.setTextColor(c.select ? Color.parseColor("#f03791") : Color.parseColor("#333333"));
			tv.setBackgroundColor(c.select ? Color.parseColor("#fdeef5") : Color.WHITE);
			return tv;
		}
	}
}
