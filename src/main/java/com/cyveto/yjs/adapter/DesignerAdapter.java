/*
 * Shows designer and shop entries through BeeBaseAdapter's holder cycle. Each row loads two remote
 * images and is labelled by supplier type.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.DESIGNER;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

/**
 * Designers and shops: logo, name, its icon and whether it is a designer (type 2) or a shop.
 */
public class DesignerAdapter extends BeeBaseAdapter {

	public DesignerAdapter(Context c, ArrayList<DESIGNER> dataList) {
		super(c, dataList);
	}

	class Holder extends BeeCellHolder {
		WebImageView logo;
		WebImageView icon;
		TextView name;
		TextView type;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.logo = (WebImageView) cellView.findViewById(R.id.logo);
		holder.icon = (WebImageView) cellView.findViewById(R.id.icon);
		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.type = (TextView) cellView.findViewById(R.id.type);
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
		Holder holder = (Holder) h;
		DESIGNER designer = (DESIGNER) dataList.get(position);
		// Only the logo gets the default_image placeholder; the icon call passes none.
		holder.logo.setImageWithURL(mContext, designer.suppliers_logo, R.drawable.default_image);
		holder.icon.setImageWithURL(mContext, designer.suppliers_img);
		holder.name.setText(designer.suppliers_name);
		// Any type other than 2, including 0 for an unset field, reads as 店铺.
		holder.type.setText(designer.suppliers_type == 2 ? "设计师" : "店铺");
		return cellView;
	}

	@Override
	public View createCellView() {
		// The row is inflated without a parent; the list supplies layout params when it attaches
		// the row.
		return mInflater.inflate(R.layout.designer_adapter, null);
	}
}
