/*
 * Drives an expandable list of filter attributes. Each ATTRIBUTE in dataList is a group row
 * showing its name and an arrow, and its attr_child list supplies the child rows with name and
 * selected value. Group and child views are recycled through holder objects stored as each row's
 * tag. The arrow's own tag remembers the expanded state it last drew, so getGroupView animates
 * only on a real change, using two rotation animations loaded once in the constructor.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ATTRIBUTE;

import java.util.ArrayList;

public class GoodsListFilterAdapter3 extends BaseExpandableListAdapter {

	protected LayoutInflater mInflater = null;
	protected Context mContext;

	/**
	 * The constructor replaces this with the caller's list by reference, so later changes to that
	 * list appear once the adapter is notified.
	 */
	private ArrayList<ATTRIBUTE> dataList = new ArrayList<ATTRIBUTE>();
	
	/**
	 * Loaded once and shared by every group arrow: expanding plays rotate_down and collapsing
	 * plays rotate_up.
	 */
	private Animation animationUp;
	private Animation animationDown;

	public GoodsListFilterAdapter3(Context c, ArrayList<ATTRIBUTE> dataList) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.dataList = dataList;
		
		animationDown = AnimationUtils.loadAnimation(mContext, R.anim.rotate_down);
		animationUp = AnimationUtils.loadAnimation(mContext, R.anim.rotate_up);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		HolderChild holder;

		// With no recycled view, the child layout is inflated and its text views are cached in a
		// HolderChild tag; a reused view comes back carrying that tag.
		if (convertView == null) {
			holder = new HolderChild();
			convertView = mInflater.inflate(R.layout.goods_list_filter3_item_c, null);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.value = (TextView) convertView.findViewById(R.id.value);

			convertView.setTag(holder);

		} else {
			holder = (HolderChild) convertView.getTag();
		}

		// Relies on the list asking only for child indexes below getChildrenCount for this group.
		ATTRIBUTE attributeG = dataList.get(groupPosition);
		ATTRIBUTE attributeC = attributeG.attr_child.get(childPosition);

		// The leading wide space indents child names under their group's name.
		holder.name.setText("　" + attributeC.attr_name);
		holder.value.setText(attributeC.attr_value_select);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each guard yields 0 children: a null list, a group index outside the list, or a group
		// whose attr_child is null.
		if (dataList == null) {
			return 0;
		}
		if (groupPosition < 0 || groupPosition >= dataList.size()) {
			return 0;
		}
		if (dataList.get(groupPosition).attr_child == null) {
			return 0;
		}
		return dataList.get(groupPosition).attr_child.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		if (dataList == null) {
			return 0;
		} else {
			return dataList.size();
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Cached as the row's tag; the arrow inside keeps its own separate tag for the expanded
		// state, so the two tags do not collide.
		HolderGroup holder;

		if (convertView == null) {
			holder = new HolderGroup();
			convertView = mInflater.inflate(R.layout.goods_list_filter3_item_g, null);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

			convertView.setTag(holder);

		} else {
			holder = (HolderGroup) convertView.getTag();
		}

		ATTRIBUTE attribute = dataList.get(groupPosition);

		holder.name.setText(attribute.attr_name);

		// The arrow's tag holds the expanded state it last showed. The arrow animates only when
		// that state changes on the same view. A fresh view (tag null) just shows the state and
		// records it, so first binding never spins it.
		Boolean tempState = (Boolean) holder.arrow.getTag();
		if (tempState != null && tempState.booleanValue() != isExpanded) {
			if (isExpanded) {
				holder.arrow.setImageResource(R.drawable.item_info_body_up_arrow);
				holder.arrow.startAnimation(animationDown);
			} else {
				holder.arrow.setImageResource(R.drawable.item_info_body_down_arrow);
				holder.arrow.startAnimation(animationUp);
			}
		} else {
			holder.arrow.setImageResource(isExpanded ? R.drawable.item_info_body_up_arrow : R.drawable.item_info_body_down_arrow);
		}
		holder.arrow.setTag(Boolean.valueOf(isExpanded));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class HolderGroup {
		TextView name;
		ImageView arrow;
	}

	class HolderChild {
		TextView name, value;
	}

}
