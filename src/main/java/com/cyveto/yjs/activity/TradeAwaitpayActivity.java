/*
 * Lists the user's orders awaiting payment, with pull-to-refresh and paging, and acts on the pay
 * and cancel actions raised by the list adapter. The adapter posts messages to messageHandler:
 * what 1 opens PayActivity for that order, and what 2 asks OrderModel to cancel it. A cancel
 * reply, a return from another screen and a refresh all end in getOrderPay. Its reply redraws the
 * list from orderModel.payOrderList, which the adapter shares.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.TradeAwaitpayAdapter;
import com.cyveto.yjs.model.OrderModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.PAYORDER;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeAwaitpayActivity extends BaseActivity implements BusinessResponse,
		XListView.IXListViewListener
{
	private OrderModel orderModel;

	private View null_paView;
	private XListView xlistView;
	private TradeAwaitpayAdapter tradeAdapter;
	
	/**
	 * msg.obj must be the PAYORDER of the row that raised the action.
	 */
	private Handler messageHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1) // 去支付
			{
				PAYORDER payOrder = (PAYORDER) msg.obj;
				Intent intent = new Intent(TradeAwaitpayActivity.this,PayActivity.class);
				try
				{
					// If serialising fails, PayActivity still starts, but without the order extra.
					intent.putExtra("order", payOrder.toJson().toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				startActivityForResult(intent, 0);
			}
			else if (msg.what == 2) 
			{
				//取消
				PAYORDER payOrder = (PAYORDER) msg.obj;
				// A non-numeric order id falls back to 0 through string2Int.
				orderModel.orderCancle(Util.string2Int(payOrder.id, 0));
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.trade_list);
		super.onCreate(savedInstanceState);

		null_paView = this.findViewById(R.id.null_pager);
		xlistView = (XListView) this.findViewById(R.id.trade_list);
		orderModel = new OrderModel(this);

		tradeAdapter = new TradeAwaitpayAdapter(this, orderModel.payOrderList, messageHandler);

		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(tradeAdapter);
		// Load-more stays off until the first reply reports more pages.
		xlistView.setPullLoadEnable(false);

		orderModel.addResponseListener(this);

		setTopTitle(getString(R.string.await_pay));
		
		orderModel.getOrderPay();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		// Both indicators are stopped for every reply, whichever request answered, so no spinner
		// stays up.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (url.endsWith(ProtocolConst.ORDER_LIST_PAY))
		{
			xlistView.setRefreshTime();
			
			// An empty list swaps in the placeholder view.
			if(orderModel.payOrderList.size()==0)
			{
				null_paView.setVisibility(View.VISIBLE);
				xlistView.setVisibility(View.GONE);
				xlistView.setPullLoadEnable(false);
			}
			else
			{
				null_paView.setVisibility(View.GONE);
				xlistView.setVisibility(View.VISIBLE);
				
				// A missing paginated block is treated like the last page.
				if (orderModel.paginated == null || orderModel.paginated.more == 0)
				{
					xlistView.setPullLoadEnable(false);
				}
				else
				{
					xlistView.setPullLoadEnable(true);
				}
			}
			tradeAdapter.notifyDataSetChanged();
		}else if (url.endsWith(ProtocolConst.ORDER_PAY))
		{
			Intent intent = new Intent(TradeAwaitpayActivity.this,
					PayWebActivity.class);
			try
			{
				// The data field holds the payment HTML that is passed on to PayWebActivity.
				String data = jo.getString("data").toString();
				intent.putExtra("html", data);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			startActivity(intent);
		}else if (url.endsWith(ProtocolConst.ORDER_CANCLE))
		{
			// After a cancel, the list is fetched again rather than edited locally.
			orderModel.getOrderPay();
		}
	}
	

	/**
	 * Reloads the list on any return, ignoring the request and result codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		orderModel.getOrderPay();
	}


	@Override
	public void onRefresh(int id)
	{
		orderModel.getOrderPay();
	}

	@Override
	public void onLoadMore(int id)
	{
		orderModel.getOrderPayMore();
	}
}
