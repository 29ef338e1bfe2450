/*
 * Lists user messages, each showing title, content, a relative time and a category label. When a
 * reply exists, the reply's author, time and text are shown beneath the message. Each row's reply
 * block is shown or hidden on every bind.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.LEAVEWORD;
import com.braneza.BeeFramework.Utils.TimeUtil;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class LeaveWordAdapter extends BeeBaseAdapter {
	public LeaveWordAdapter(Context context, ArrayList<LEAVEWORD> data) {
		super(context, data);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) cell.findViewById(R.id.title);
		holder.content = (TextView) cell.findViewById(R.id.content);
		holder.time = (TextView) cell.findViewById(R.id.time);
		holder.type = (TextView) cell.findViewById(R.id.type);
		holder.reply = cell.findViewById(R.id.reply);
		holder.reName = (TextView) cell.findViewById(R.id.re_name);
		holder.reTime = (TextView) cell.findViewById(R.id.re_time);
		holder.reContent = (TextView) cell.findViewById(R.id.re_content);
		return holder;
	}

	@Override
	protected View bindData(int position, View cell, ViewGroup parent,
			BeeCellHolder holder) {
		final LEAVEWORD leaveword = (LEAVEWORD) dataList.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.title.setText(leaveword.msg_title);
		viewHolder.content.setText(leaveword.msg_content);
		// TimeUtil.timeAgo turns the stored message time into a relative description. The reply
		// time below is handled the same way.
		viewHolder.time.setText(TimeUtil.timeAgo(leaveword.msg_time));
		// Passes a string resource id, so TextView.setText looks up the localized category label.
		viewHolder.type.setText(resFromType(leaveword.msg_type));
		
		// A reply counts as present only when re_user_name is non-null and non-empty. Reply time
		// and content are not checked.
		if(leaveword.re_user_name != null && leaveword.re_user_name.length() > 0){
			//显示回复
			viewHolder.reply.setVisibility(View.VISIBLE);
			viewHolder.reName.setText(leaveword.re_user_name);
			viewHolder.reTime.setText(TimeUtil.timeAgo(leaveword.re_msg_time));
			viewHolder.reContent.setText(leaveword.re_msg_content);	
		}else{
			//隐藏回复
			viewHolder.reply.setVisibility(View.GONE);
		}

		return cell;
	}

	/**
	 * Maps msg_type 1 to 4 to their labels. Zero, negative and unknown values all fall back to
	 * leave_type0.
	 */
	private int resFromType(int type){
		if(1 == type)
			return R.string.leave_type1;
		else if(2 == type)
			return R.string.leave_type2;
		else if(3 == type)
			return R.string.leave_type3;
		else if(4 == type)
			return R.string.leave_type4;
		else
			return R.string.leave_type0;
	}
	
	@Override
	public View createCellView() {
		return LayoutInflater.from(mContext).inflate(R.layout.leaveword_item, null);
	}

	private class ViewHolder extends BeeCellHolder {
		public TextView title;
		public TextView content;
		public TextView time;
		public TextView type;
		
		public View reply;
		public TextView reName;
		public TextView reTime;
		public TextView reContent;

	}
}
