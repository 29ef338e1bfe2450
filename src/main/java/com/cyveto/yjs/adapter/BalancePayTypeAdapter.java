/*
 * Presents payment methods as one expandable group: the header shows the selected method's name
 * and an arrow, and the children are all PAYMENT entries, each with a radio image, a logo and a
 * name. Selection lives in each entry's isSelect flag, which this adapter only reads. The header
 * and getSelectPayMent both use the first flagged entry. setSurplus_format supplies the balance
 * text shown beside the balance method and should be called before rows are drawn.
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
import com.cyveto.yjs.protocol.PAYMENT;

import java.util.ArrayList;

public class BalancePayTypeAdapter extends BaseExpandableListAdapter {

	class ChildHolder {
		ImageView select;
		ImageView logo;
		TextView name;
	}

	class GroupHolder {
		TextView name;
		ImageView arrow;
	}

	protected LayoutInflater mInflater = null;
	protected Context mContext;
	/**
	 * Children map one to one onto this list, whatever groupPosition is; the constructor replaces
	 * it with the list it is given.
	 */
	public ArrayList<PAYMENT> dataList = new ArrayList<PAYMENT>();
	private Animation animationDown;
	private Animation animationUp;
	private String surplus_format;

	public BalancePayTypeAdapter(Context c, ArrayList<PAYMENT> dataList) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.dataList = dataList;
		// Both rotations are loaded once and reused on the single header arrow.
		animationDown = AnimationUtils.loadAnimation(mContext,R.anim.rotate_down);
		animationUp = AnimationUtils.loadAnimation(mContext, R.anim.rotate_up);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// groupPosition is ignored because there is one group; an index out of range gives null
		// instead of throwing.
		if (dataList != null && childPosition >= 0 && childPosition < dataList.size()) {
			return dataList.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View cellView, ViewGroup arg4) {
		ChildHolder holder = null;
		if (cellView == null) {
			holder = new ChildHolder();
			cellView = mInflater.inflate(R.layout.balance_pay_type_item, null);
			holder.select = (ImageView) cellView.findViewById(R.id.select);
			holder.logo = (ImageView) cellView.findViewById(R.id.logo);
			holder.name = (TextView) cellView.findViewById(R.id.name);
			cellView.setTag(holder);
		} else {
			holder = (ChildHolder) cellView.getTag();
		}
		PAYMENT p = dataList.get(childPosition);
		holder.name.setText(p.pay_name);
		holder.select.setImageResource(p.isSelect ? R.drawable.pay_radio1: R.drawable.pay_radio0);

		// pay_code picks the logo. An unknown code clears it, so a recycled row does not keep the
		// logo it had before.
		if ("wxpay".equals(p.pay_code)) {
			holder.logo.setImageResource(R.drawable.pay_wxpay);
		}else if ("alipay".equals(p.pay_code)) {
			holder.logo.setImageResource(R.drawable.pay_alipay);
		}else if ("alipaymobile".equals(p.pay_code)) {
			holder.logo.setImageResource(R.drawable.pay_alipaymobile);
		}else if ("balance".equals(p.pay_code)) {
			holder.logo.setImageResource(R.drawable.pay_balance);
			// The balance row adds surplus_format, set between fixed characters, to the name; if
			// surplus_format was never set, the text null appears.
			holder.name.setText(p.pay_name + "\uff08\uffe5" + surplus_format + "\uff09");
		}else if ("cod".equals(p.pay_code)) {
			holder.logo.setImageResource(R.drawable.pay_cod);
		}else if ("umspay".equals(p.pay_code)) {
			holder.logo.setImageResource(R.drawable.pay_umspay);
		}else {
			holder.logo.setImageDrawable(null);
		}

		return cellView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// There is always exactly one group, so getGroup, getGroupId and getChildId return fixed
		// values.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View cellView, ViewGroup arg3) {
		GroupHolder holder = null;
		if (cellView == null) {
			holder = new GroupHolder();
			cellView = mInflater.inflate(R.layout.balance_pay_type, null);
			holder.name = (TextView) cellView.findViewById(R.id.name);
			holder.arrow = (ImageView) cellView.findViewById(R.id.arrow);
			cellView.setTag(holder);
		} else {
			holder = (GroupHolder) cellView.getTag();
		}
		// With no entry flagged, a recycled header keeps the name it showed before.
		if (dataList != null) {
			for (PAYMENT p : dataList) {
				if (p.isSelect) {
					holder.name.setText(p.pay_name);
					break;
				}
			}
		}

		// The arrow's tag holds the expanded state from the last bind; on the first bind it is
		// null, so the icon is left as the layout set it and no animation runs.
		Boolean tem = (Boolean) holder.arrow.getTag();
		// 状态改变时，才修改箭头图标
		if ((tem != null) && (tem.booleanValue() != isExpanded)) {
			if (isExpanded) {
				holder.arrow.setImageResource(R.drawable.item_info_body_up_arrow);
				holder.arrow.startAnimation(animationDown);
			} else {
				holder.arrow.setImageResource(R.drawable.item_info_body_down_arrow);
				holder.arrow.startAnimation(animationUp);
			}
		}
		holder.arrow.setTag(Boolean.valueOf(isExpanded));

		return cellView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setSurplus_format(String surplus_format) {
		this.surplus_format = surplus_format;
	}

	/**
	 * Returns the first entry flagged isSelect, or null when the list is null or no entry is
	 * flagged.
	 */
	public PAYMENT getSelectPayMent(){
		if (dataList != null) {
			for(PAYMENT p: dataList){
				if (p.isSelect) {
					return p;
				}
			}
		}
		return null;
	}
}
