/*
 * Shows goods two per row: each row binds a slice of up to two SIMPLEGOODS into a TwoGoodItemCell.
 * Every cell that gets created is remembered in timeLastList. startTimeLastTimer then runs a
 * one-second Timer whose task posts to timerHandler, and the handler calls timeLastResponse on
 * every remembered cell on its own thread. As each cell is bound, the isExpired flag enables or
 * disables the photo and add-to-cart controls of both goods on it.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.TwoGoodItemCell;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoodListActivityAdapter extends BeeBaseAdapter {

	/**
	 * Private and only ever added to, so it holds every cell this adapter has inflated, including
	 * ones currently recycled off screen.
	 */
	private List<TwoGoodItemCell> timeLastList = new ArrayList<TwoGoodItemCell>();
	private Timer timer;
	private TimerTask timerTask;
	private boolean isExpired = false;
	
	public GoodListActivityAdapter(Context c, ArrayList dataList) {
		super(c, dataList);
	}

	@Override
	public int getCount() {
		// Rows hold two goods each, rounded up: 5 goods give 5 / 2 + 1 = 3 rows, while 4 goods
		// give 2 rows.
		if (dataList.size() % 2 > 0) {
			return dataList.size() / 2 + 1;
		}
		else {
			return dataList.size() / 2;
		}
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
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		BeeCellHolder holder = new BeeCellHolder();
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder cellHolder) {
		
		// num is how many goods remain from this row's first item. With 5 goods, position 2 gives
		// num = 1, so subList(4, 5) holds one item; position 1 gives num = 3, capped to 2, so
		// subList(2, 4).
		int num = dataList.size() - position * 2;

		int share_num = 2;
		if (num < 2) {
			share_num = num;
		}
		List<SIMPLEGOODS> itemList = dataList.subList(position*2, position*2+share_num);

		TwoGoodItemCell twoGoodItemCell = (TwoGoodItemCell) cellView;
		
		twoGoodItemCell.bindData(itemList);
		twoGoodItemCell.good_cell_photo_one.setEnabled(!isExpired);
		twoGoodItemCell.good_cell_photo_two.setEnabled(!isExpired);
		twoGoodItemCell.add_cart_one.setEnabled(!isExpired);
		twoGoodItemCell.add_cart_two.setEnabled(!isExpired);
		
		return null;
	}

	@Override
	public View createCellView() {
		View view = mInflater.inflate(R.layout.two_good_item, null);
		// Registering here rather than in bindData adds each cell once, however often it is
		// recycled.
		timeLastList.add((TwoGoodItemCell)view);
		return view;
	}
	
	@Override
	public View getView(int position, View cellView, ViewGroup parent) {
	
		BeeCellHolder holder = null;
		if (cellView == null) {
			// create a new cell
			cellView = createCellView();

			holder = createCellHolder(cellView);
			if (holder != null) {
				cellView.setTag(holder);
			}
		} else {
			holder = (BeeCellHolder) cellView.getTag();
			if (holder == null) {
				Log.v("lottery", "error");
			}
			else {
				Log.d("ecmobile", "last position" + holder.position + "    new position" + position + "\n");
			}
		}
		if (holder != null) {
			holder.position = position;
		}
		
	    bindData(position, cellView, parent, holder);
		
		return cellView;
	}
    
    /**
     * The handler is created along with the adapter, so it runs on the constructing thread's
     * looper. The timer task runs on the Timer's own thread and only sends a message, leaving the
     * cell updates to this thread.
     */
    private Handler timerHandler = new Handler(){
		public void handleMessage(Message msg){
			for (TwoGoodItemCell cell : timeLastList) {
				cell.timeLastResponse();
			}
			super.handleMessage(msg);
		}
	};

	public void startTimeLastTimer() {
		if (timer == null) {
			timer = new Timer();
	    }
		
		// Cancelling the previous task keeps a repeated start from leaving two tasks ticking. The
		// new task's first tick runs at once, then every 1000 ms.
		if (timerTask != null) {
			timerTask.cancel();
		}
		
	    timerTask = new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);			
			}	
	    };
		
		timer.schedule(timerTask, 0, 1000);
	}

	public void stopTimeLastTimer() {
		if(timer != null) {
			timer.cancel();
			// a cancelled Timer cannot be reused
			timer = null;
		}
	}
	
	public boolean isExpired() {
		return isExpired;
	}

	/**
	 * Only stored here; no rebind is triggered, so cells already shown keep their enabled state
	 * until they are next bound.
	 */
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}


}
