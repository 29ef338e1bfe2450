/*
 * Packs goods three to a row using ThreeGoodItemCell views and refreshes a countdown in every
 * inflated cell once a second. startTimeLastTimer schedules a TimerTask that posts to a Handler,
 * which calls timeLastResponse on each tracked cell; stopTimeLastTimer cancels the timer.
 * setExpired enables or disables the three photo views of every row and rebinds the list.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.ThreeGoodItemCell;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopicAdapter extends BeeBaseAdapter {
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Each cell inflated by createCellView is added here and none is removed, so the ticks reach
	 * every cell.
	 */
	private List<ThreeGoodItemCell> timeLastList = new ArrayList<ThreeGoodItemCell>();
	private boolean isExpired = false;

    public TopicAdapter(Context context, ArrayList list)
    {
        super(context, list);
    }
    
    // Each row shows up to three goods
    @Override
	public int getCount() {
		// Rounds up: 7 goods give 7 / 3 = 2 full rows plus 1 partial, so 3 rows.
		return dataList.size() % 3 > 0 ? dataList.size() / 3 + 1 : dataList.size() / 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	 /**
	  * A row stands for up to three goods rather than one item, so no single item or id is
	  * returned.
	  */
	 @Override
	 public Object getItem(int position) {
	     return null;
	 }

	 @Override
	 public long getItemId(int position) {
	     return 0;
	 }
	
	@Override
	protected View bindData(int position, View view, ViewGroup parent, BeeCellHolder cellHolder) {
		// The last row may be partial: with 7 goods, position 2 gets 7 - 6 = 1 item, so subList(6,
		// 7).
		int count = dataList.size() - position * 3 >= 3 ? 3 : dataList.size() - position * 3;
		List<SIMPLEGOODS> itemList = dataList.subList(position * 3, position * 3 + count);
		ThreeGoodItemCell threeGoodItemCell = (ThreeGoodItemCell) view;
		threeGoodItemCell.bindData(itemList);
		return null;
	}

	@Override
	public View createCellView() {
		View view = mInflater.inflate(R.layout.three_good_item, null);
		ThreeGoodItemCell threeGoodItemCell = (ThreeGoodItemCell) view;
		timeLastList.add(threeGoodItemCell);
		return view;
	}
	
	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		BeeCellHolder holder = new BeeCellHolder();
		return holder;
	}
	
	/**
	 * Follows the usual create-or-reuse holder path, then applies isExpired after binding, so each
	 * returned row shows the current flag.
	 */
	@Override
	public View getView(int position, View cellView, ViewGroup parent) {
		BeeCellHolder holder;
		if (cellView == null) {
            cellView = createCellView();
            holder = createCellHolder(cellView);
            if (holder != null) cellView.setTag(holder);
        } else {
            holder = (BeeCellHolder) cellView.getTag();
            if(holder == null){
            	Log.v("lottery", "error");
            }else{
            	Log.d("ecmobile", "last position" + holder.position + "    new position" + position + "\n");
            }
        }
		
		if (holder != null) holder.position = position;
        bindData(position, cellView, parent, holder);
		
		ThreeGoodItemCell threeGoodItemCell = (ThreeGoodItemCell) cellView;
		threeGoodItemCell.good_cell_photo_one.setEnabled(!isExpired);
		threeGoodItemCell.good_cell_photo_two.setEnabled(!isExpired);
		threeGoodItemCell.good_cell_photo_three.setEnabled(!isExpired);
		
		return cellView;
	}
	
	public void startTimeLastTimer(){
		// Reused across starts; after stopTimeLastTimer nulls it, a new Timer is created.
		if (timer == null) {
			timer = new Timer();
		}
		// Cancels the previous task so repeated starts do not stack extra ticks per second.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's background thread; the Handler carries each
				// tick to the looper of the thread that built the adapter.
				timerHandler.sendEmptyMessage(0);
			}
		};
		// First tick right away, then every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}
	
	public void stopTimeLastTimer() {
		if (timer != null) {
			// Cancelling the Timer drops every scheduled task, so timerTask needs no separate
			// cancel here.
			timer.cancel();
			timer = null;
		}
	}
	
	// Refreshes the remaining-time display of every cell once per tick
	private Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			for(ThreeGoodItemCell threeGoodItemCell : timeLastList){
				threeGoodItemCell.timeLastResponse();
			}
			super.handleMessage(msg);
		}
	};
	
	public void setExpired(boolean isExpired) {
		// Rebinding the list runs getView again, which applies the new flag to each visible row's
		// photos.
		this.isExpired = isExpired;
		notifyDataSetChanged();
	}
}
