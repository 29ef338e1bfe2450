/*
 * Shows PAYORDER groups, each merging the goods of all its GOODORDERs into one card through
 * TradeAdapter.addGoods, with fixed cancel and pay buttons. Messages go to the handler given at
 * construction, and cancel reuses TradeAdapter.confirm.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.GOODORDER;
import com.cyveto.yjs.protocol.PAYORDER;

import java.util.List;

/**
 * Unpaid orders: consignee, goods and amount, with 去支付 (handler what 1) and 取消订单 (what 2,
 * after a confirmation); obj is the PAYORDER.
 */
public class TradeAwaitpayAdapter extends BaseAdapter {

	private Context context;
	private List<PAYORDER> list;
	private Handler handler;

	public TradeAwaitpayAdapter(Context context, List<PAYORDER> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Shares TradeAdapter's card layout, reusing its trade_left and trade_right buttons.
			convertView = LayoutInflater.from(context).inflate(R.layout.trade_adapter, null);
		}
		final PAYORDER order = list.get(position);
		((TextView) convertView.findViewById(R.id.trade_title)).setText("收货人：" + order.consignee + "  " + order.mobile);
		((TextView) convertView.findViewById(R.id.trade_status)).setText("待付款");
		((TextView) convertView.findViewById(R.id.trade_total)).setText("合计：￥" + order.order_amount);
		LinearLayout goods = (LinearLayout) convertView.findViewById(R.id.trade_goods);
		// Clears a recycled card's goods before refilling it.
		goods.removeAllViews();
		// Every sub-order's goods land in one list: two orders with 2 and 3 goods give 5 lines,
		// none offering review because review is null.
		for (GOODORDER o : order.orderlist) {
			TradeAdapter.addGoods(context, goods, o.goods_list, null);
		}
		// Button visibility is never set here, so both buttons show as the layout defines them.
		TextView cancel = (TextView) convertView.findViewById(R.id.trade_left);
		cancel.setText("取消订单");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel is confirmed first, while pay below sends at once.
				TradeAdapter.confirm(context, "您确认要取消该订单吗？", Message.obtain(handler, 2, order));
			}
		});
		TextView pay = (TextView) convertView.findViewById(R.id.trade_right);
		pay.setText("去支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole PAYORDER is sent, not a single sub-order.
				Message.obtain(handler, 1, order).sendToTarget();
			}
		});
		return convertView;
	}
}
