/*
 * Lists account entries directly on BaseAdapter, filling each row with time, type, amount and
 * remark from an ACCOUNT_LOG. getView uses the holder pattern: a new row is inflated and its four
 * TextViews are cached in the view's tag. A recycled row just reads the holder back before the
 * fields are overwritten.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ACCOUNT_LOG;

import java.util.List;

public class PacketDetailAdapter extends BaseAdapter {
private Context context;
public List<ACCOUNT_LOG> list;
public Handler parentHandler;
private LayoutInflater inflater;
private SharedPreferences.Editor editor;
private SharedPreferences shared;
private String yuan;
private String yuan_unit;
public PacketDetailAdapter(Context context , List<ACCOUNT_LOG> list) {
	this.context = context;
	this.list = list;
	this.inflater = LayoutInflater.from(context);
	// Both currency strings are resolved once at construction from the context's resources.
	this.yuan_unit = context.getResources().getString(R.string.yuan_unit);
	this.yuan = context.getResources().getString(R.string.yuan);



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
	// The position doubles as the id, so ids are stable only while the list order does not change.
	return position;
}

@Override
public int getItemViewType(int position) {
	return 1;
}

@Override
public int getViewTypeCount() {
	return 1;
}


@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHolder holder = null;
	
	
	final ACCOUNT_LOG item = (ACCOUNT_LOG)getItem(position);

	// Views are found only on first inflation. Recycled rows reuse the holder stored below, which
	// avoids repeated findViewById calls.
	if (convertView == null) {

		holder = new ViewHolder();

		convertView = inflater.inflate(R.layout.packet_item, null);

		holder.packet_time =(TextView)convertView.findViewById(R.id.packet_time);
		holder.packet_type =(TextView)convertView.findViewById(R.id.packet_type);
		holder.packet_money =(TextView)convertView.findViewById(R.id.packet_money);
		holder.packet_remark =(TextView)convertView.findViewById(R.id.packet_remark);
		
		convertView.setTag(holder);
	}else{
		holder = (ViewHolder) convertView.getTag();
	}

	
	// All four fields are set on every bind, so no text from a recycled row's previous item can
	// remain.
	holder.packet_time.setText(item.time);
	holder.packet_type.setText(item.type);
	holder.packet_money.setText(item.value);
	holder.packet_remark.setText(item.info);

	return convertView;
	
}

class ViewHolder {
    private TextView packet_time;
    private TextView packet_type;
    private TextView packet_money;
    private TextView packet_remark;
 }
}
