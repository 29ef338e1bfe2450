/*
 * Feeds an ExpandableListView from a two-level CATEGORY tree. Group calls index the outer list and
 * child calls index that entry's children. Both row kinds reuse convertView and inflate against
 * the parent only to get its layout params.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.CATEGORY;

import java.util.ArrayList;

/**
 * The category tree: each group is a CATEGORY, its rows are the group's children. The caller's
 * list is kept; change it and notify.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CATEGORY> dataList;

	public CategoryAdapter(Context context, ArrayList<CATEGORY> dataList) {
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group's children must be non-null, since their size is read directly.
		return dataList.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, so they shift when the list changes; hasStableIds reports false to
		// match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated with the parent but not attached, so the layout's params apply.
			// The cast below needs the layout's root to be a TextView.
			convertView = mInflater.inflate(R.layout.category_adapter_group, parent, false);
		}
		((TextView) convertView).setText(dataList.get(groupPosition).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Same rule as groups: the child layout's root must be a TextView for the cast below.
			convertView = mInflater.inflate(R.layout.category_adapter_child, parent, false);
		}
		((TextView) convertView).setText(dataList.get(groupPosition).children.get(childPosition).name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets clicks on child rows reach an OnChildClickListener.
		return true;
	}
}
