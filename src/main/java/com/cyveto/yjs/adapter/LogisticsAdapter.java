/*
 * Draws a shipment-tracking timeline from a list of JSONObject entries, each read for its "time"
 * and "context" strings. The first row gets a distinct icon, a white background and no line above
 * it. The last row has no line below it, so the connecting lines run only between entries.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsAdapter extends BeeBaseAdapter {

	public LogisticsAdapter(Context context, ArrayList data) {
		super(context, data);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		Holder holder = new Holder();
		holder.time = (TextView) cell.findViewById(R.id.time);
		holder.content = (TextView) cell.findViewById(R.id.content);
		holder.line_v_head = cell.findViewById(R.id.line_v_head);
		holder.line = cell.findViewById(R.id.line);
		holder.ico = (ImageView)cell.findViewById(R.id.ico);
		return holder;
	}

	@Override
	protected View bindData(int position, View cell, ViewGroup parent,
			BeeCellHolder h) {
		// The list is raw, so every element must be a JSONObject or this cast throws.
		JSONObject jo = (JSONObject) dataList.get(position);
		Holder holder = (Holder) h;
		try {
			// A missing "time" or "context" key throws JSONException. The stack trace is printed
			// and the remaining visibility updates for that row are skipped.
			holder.time.setText(jo.getString("time"));
			holder.content.setText(jo.getString("context"));

			if(position == 0){
				holder.line_v_head.setVisibility(View.INVISIBLE);
				holder.ico.setImageResource(R.drawable.logistics_1);
				cell.setBackgroundColor(Color.WHITE);
				
			}else{
				holder.line_v_head.setVisibility(View.VISIBLE);
				holder.ico.setImageResource(R.drawable.logistics_2);
				cell.setBackgroundResource(R.drawable.body);
			}
			
			// With a single entry, the row is both first and last, so both the head line and the
			// bottom line are hidden.
			if(dataList.size() - 1 == position){
				holder.line.setVisibility(View.INVISIBLE);
			}else {
				holder.line.setVisibility(View.VISIBLE);
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cell;
	}
	
	@Override
	public View createCellView() {
		return mInflater.inflate(R.layout.logistics_item, null);
	}
	
	class Holder extends BeeCellHolder{
		TextView time;
		TextView content;
		View line_v_head;
		View line;
		ImageView ico;
	}

}
