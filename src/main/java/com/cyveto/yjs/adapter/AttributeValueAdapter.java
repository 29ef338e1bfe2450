/*
 * Lists attribute values held as maps with "id" and "value" keys, and marks the row whose id
 * matches selectId; setSelectId stores a new choice and redraws every row.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.Map;

public class AttributeValueAdapter extends BeeBaseAdapter {
	private String selectId;
	public AttributeValueAdapter(Context c, ArrayList<Map<String, String>> dataList) {
		super(c, dataList);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder h = new Holder();
		h.value = (TextView) cellView.findViewById(R.id.value);
		h.select = cellView.findViewById(R.id.select);
		return h;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
		Holder holder = (Holder) h;
		Map<String, String> m = (Map<String, String>) dataList.get(position);
		String id = m.get("id");
		String value = m.get("value");
		holder.value.setText(value);
		// A row with no id never shows the marker, and a null selectId marks no row; GONE also
		// removes the marker's space.
		holder.select.setVisibility(id!=null && id.equals(selectId) ? View.VISIBLE: View.GONE);
		return cellView;
	}

	@Override
	public View createCellView() {
		return mInflater.inflate(R.layout.attr_value_item, null);
	}

	class Holder extends BeeCellHolder {
		public TextView value;
		public View select;
	}

	public String getSelectId() {
		return selectId;
	}

	public void setSelectId(String selectId) {
		this.selectId = selectId;
		notifyDataSetChanged();
	}
	
}
