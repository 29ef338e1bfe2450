/*
 * Binds MESSAGE rows through a view holder kept in the tag: a logo image, a title and a formatted
 * time. Each recycled row is filled again in full, and a time of zero or below shows blank.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.MESSAGE;
import com.cyveto.yjs.util.Util;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.List;

/**
 * Shop articles and notices: logo, title and time. The list is public; the screen swaps it and
 * calls notifyDataSetChanged.
 */
public class ShopNotifityAdapter extends BaseAdapter {

	public List<MESSAGE> list;
	private Context context;

	public ShopNotifityAdapter(Context context, List<MESSAGE> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_notifity_adapter, null);
			holder = new ViewHolder();
			holder.logo = (WebImageView) convertView.findViewById(R.id.logo);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			// The else branch relies on every recycled view having been tagged here.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, including an empty time, so a recycled row never keeps
		// the previous message's text.
		MESSAGE message = list.get(position);
		// default_articles is this list's logo placeholder, not the goods image default.
		holder.logo.setImageWithURL(context, message.logo, R.drawable.default_articles);
		holder.title.setText(message.title);
		// add_time is in seconds.
		holder.time.setText(message.add_time > 0 ? Util.formatTime(message.add_time, "yyyy-MM-dd HH:mm") : "");
		return convertView;
	}

	class ViewHolder {
		WebImageView logo;
		TextView title;
		TextView time;
	}
}
