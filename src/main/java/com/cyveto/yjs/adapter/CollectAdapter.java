/*
 * Builds favourite-goods rows under one mode flag. Each getView binds fresh listeners that capture
 * that row's goods and position. The parent screen must set parentHandler before deletes are
 * reported.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.protocol.COLLECT_GOODS;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.List;

/**
 * Favourite goods rows. flag 1 is the normal list, where a tap opens the goods; flag 2 is edit
 * mode, where each row's 删除 sends parentHandler what 1 with arg1 = rec_id and arg2 = the row.
 */
public class CollectAdapter extends BaseAdapter {

	private Context context;
	public List<COLLECT_GOODS> list;
	public Handler parentHandler;
	public int flag;

	public CollectAdapter(Context context, List<COLLECT_GOODS> list, int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are bound again in full below, including both listeners, so a row
			// never acts on an earlier goods.
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_adapter, null);
		}
		// goods and position are final so the click listeners created below see this row's values.
		final COLLECT_GOODS goods = list.get(position);
		((WebImageView) convertView.findViewById(R.id.collect_photo)).setImageWithURL(context,
				goods.img == null ? null : goods.img.thumb, R.drawable.default_image);
		((TextView) convertView.findViewById(R.id.collect_name)).setText(goods.name);
		((TextView) convertView.findViewById(R.id.collect_price)).setText(goods.show_price_format);
		View delete = convertView.findViewById(R.id.collect_delete);
		// The flag is checked on every bind, so changing it and notifying switches all rows
		// between modes.
		delete.setVisibility(flag == 2 ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no handler set, the tap does nothing.
				if (parentHandler != null) {
					// Example: deleting the third row with rec_id 57 sends what 1, arg1 57, arg2
					// 2.
					parentHandler.obtainMessage(1, goods.rec_id, position).sendToTarget();
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the row itself does nothing; only its delete button acts.
				if (flag == 1) {
					Intent intent = new Intent(context, GoodDetailActivity.class);
					// The goods id is passed under the key good_id.
					intent.putExtra("good_id", goods.goods_id);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
