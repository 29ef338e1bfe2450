/*
 * Shipment tracking screen that reads the shipping id, carrier code, invoice number and carrier
 * name from the starting intent. It shows the invoice number and carrier name, then either a
 * "number missing" message or a LogisticsModel fetch. The adapter is built over the model's
 * dataList. The model's response arrives in OnMessageResponse, which uses the JSON "status" code
 * to switch between the list and a message and then refreshes the adapter.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.LogisticsAdapter;
import com.cyveto.yjs.model.LogisticsModel;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends BaseActivity implements BusinessResponse {
	private ListView listview;
	private TextView invoice_no_tv, shipping_name_tv, message;
	private LogisticsModel logisticsModel;
	private LogisticsAdapter logisticsAdapter;
	private String shipping_id, shipping_code, invoice_no, shipping_name;
	private View line_v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.logistics);
		super.onCreate(savedInstanceState);
		listview = (ListView) findViewById(R.id.listview);
		invoice_no_tv = (TextView) findViewById(R.id.invoice_no);
		shipping_name_tv = (TextView) findViewById(R.id.shipping_name);
		message = (TextView) findViewById(R.id.message);
		line_v = findViewById(R.id.line_v);

		logisticsModel = new LogisticsModel(this);
		// The adapter is handed the model's own dataList, so calling notifyDataSetChanged after a
		// response shows whatever the list then holds.
		logisticsAdapter = new LogisticsAdapter(LogisticsActivity.this, logisticsModel.dataList);

		shipping_id = getIntent().getStringExtra("shipping_id");
		shipping_code = getIntent().getStringExtra("shipping_code");
		invoice_no = getIntent().getStringExtra("invoice_no");
		shipping_name = getIntent().getStringExtra("shipping_name");

		logisticsModel.addResponseListener(this);
		listview.setAdapter(logisticsAdapter);
		invoice_no_tv.setText("运单编号:   " + invoice_no);
		shipping_name_tv.setText(shipping_name);
		// The list stays hidden until a response shows there are entries.
		listview.setVisibility(View.GONE);

		setTopTitle("订单跟踪");

		// Both shipping_id and invoice_no must be non-empty; shipping_code is not checked and may
		// go to the fetch as null.
		if (shipping_id == null || shipping_id.isEmpty() || invoice_no == null || invoice_no.isEmpty()) {
			listview.setVisibility(View.GONE);
			line_v.setVisibility(View.GONE);
			message.setVisibility(View.VISIBLE);
			message.setText("运单号不存在，请联系客服！");

		} else {
			logisticsModel.fetchLogistics(shipping_id, invoice_no, shipping_code);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// A missing "status" field reads as 0, the "no information" case.
		int errCode = jo.optInt("status", 0);
		// With status 1 the message is hidden. With status 1 and no entries, both the list and the
		// message are hidden.
		if (1 == errCode) {
			if (logisticsModel.dataList.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				line_v.setVisibility(View.VISIBLE);
			} else {
				listview.setVisibility(View.GONE);
				line_v.setVisibility(View.GONE);
			}
			message.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.GONE);
			line_v.setVisibility(View.GONE);
			message.setVisibility(View.VISIBLE);
		}
		// The text is set for every code, but it is seen only when status is not 1. For example,
		// status 2 shows the timeout text, and status 5 falls to the default text.
		switch (errCode) {
		case 0:
			message.setText("没有查到相关信息。\n单号暂未收录或已过期");
			break;
		case 2:
			message.setText("查询超时，请稍后再试！");
			break;
		default:
			message.setText("查询无效，请联系客服！");
			break;
		}
		logisticsAdapter.notifyDataSetChanged();
	}

}
