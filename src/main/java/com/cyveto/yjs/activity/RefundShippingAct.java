/*
 * Lets the user enter the courier and tracking number for a refund return. On create it asks
 * REFUND_ORDERBACK for the courier list (filter type orderback_shipping) and fills the spinner
 * with a placeholder followed by each courier name. Submit sends a save_shipping request to the
 * same endpoint with the same backorder id. Both requests go through one Model, and
 * OnMessageResponse tells their replies apart by the sequence number saved when each request was
 * made. Because of the placeholder, a spinner position is always one more than its index in
 * shipping_list.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundShippingAct extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener,BusinessResponse {

	private Spinner spinner;
	private EditText number,shipping_oder;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> dataList = new ArrayList<String>();
	
	private JSONArray shipping_list;
	private int id;
	/**
	 * Spinner position of the current choice: 0 is the placeholder, and position p maps to
	 * shipping_list index p - 1.
	 */
	private int selectShippingIndex;
	private Model model;
	/**
	 * Sequence numbers returned by model.fetch, compared with status.getSequence() to route each
	 * reply.
	 */
	private int requestSequenceInit,requestSequenceSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.refund_shipping);
		super.onCreate(savedInstanceState);
		spinner = (Spinner) findViewById(R.id.spinner);
		number = (EditText) findViewById(R.id.number);
		shipping_oder = (EditText) findViewById(R.id.shipping_oder);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataList);
		
		model = new Model(this);
		// The refund order id is sent as backorder.id in both requests; it is 0 when the extra is
		// absent.
		id = getIntent().getIntExtra("id", 0);
		
		setTopTitle("填写物流信息");
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		
		findViewById(R.id.submit).setOnClickListener(this);
		
		model.addResponseListener(this);
		
		fetchShipping();
	}

	private void fetchShipping(){
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		JSONObject backorder = new JSONObject();
		JSONObject filter = new JSONObject();
		try {
			backorder.put("id", id);
			filter.put("type", "orderback_shipping");
			json.put("filter", filter);
			json.put("backorder", backorder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole request goes out as one "json" parameter, e.g.
		// {"filter":{"type":"orderback_shipping"},"backorder":{"id":12}}.
		params.put("json", json.toString());
		requestSequenceInit = model.fetch(true, ProtocolConst.REFUND_ORDERBACK, params);
	}
	
	
	private void fetchSubmit(String shipping_code,String shipping_name,String invoice_no){
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		JSONObject backorder = new JSONObject();
		JSONObject filter = new JSONObject();
		try {
			filter.put("type", "save_shipping");
			backorder.put("id", id);
			backorder.put("shipping_code", shipping_code);
			backorder.put("shipping_name", shipping_name);
			backorder.put("invoice_no", invoice_no);
			json.put("filter", filter);
			json.put("backorder", backorder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		requestSequenceSubmit = model.fetch(true, ProtocolConst.REFUND_ORDERBACK, params);
	}
	
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		selectShippingIndex = arg2;
		// Shows the free-text courier name only when the last courier is picked. For example, with
		// three couriers, position 3 equals length 3. Before the list arrives, shipping_list is
		// null and the field stays hidden.
		if(null != shipping_list && selectShippingIndex > 0 && (selectShippingIndex == shipping_list.length())){
			shipping_oder.setVisibility(View.VISIBLE);
		}else{
			shipping_oder.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.submit:
			String invoice_no = number.getText().toString().trim();
			// With the placeholder selected, i is -1 and only the alert is shown.
			int i = selectShippingIndex-1;
			if(i < 0){
				new AlertDialog(this, "请选择快递公司").show();
			}else{
				try {
					JSONObject shipping = shipping_list.optJSONObject(i);
					
					String shipping_name = shipping.optString("name");
					String shipping_code = shipping.optString("code");
					// A courier whose code is "oder" takes its name from the typed field rather
					// than from the list.
					if("oder".equals(shipping_code)){
						shipping_name = shipping_oder.getText().toString().trim();
					}
					// The courier name is checked before the tracking number; a missing number
					// also moves focus to that field.
					if(shipping_name.length() == 0){
						new AlertDialog(this, "请输入快递公司名称").show();
					}else if(invoice_no.length() == 0){
						new AlertDialog(this, "请输入快递单号").show();
						number.requestFocus();
					}else{
						fetchSubmit(shipping_code, shipping_name, invoice_no);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
		STATUS statusValue = model.parseSTATUS(jo);
		// The list is only filled when the init reply succeeds; otherwise the spinner keeps
		// whatever it already held.
		if (requestSequenceInit == status.getSequence() && statusValue.succeed == 1) {
			JSONObject data = jo.optJSONObject("data");
			shipping_list = data.optJSONArray("shipping_list");
			// The list is rebuilt with the placeholder at position 0 so the positions line up with
			// shipping_list indices plus one.
			dataList.clear();
			dataList.add("请选择...");
			for(int i = 0 ; i < shipping_list.length() ; i++ ){
				JSONObject shipping = shipping_list.optJSONObject(i);
				dataList.add(shipping.optString("name"));
			}
			adapter.notifyDataSetChanged();
		}else if(requestSequenceSubmit == status.getSequence()){
			if(statusValue.succeed == 1){
				new AlertDialog(this, "提交成功！"){
					@Override
					public void onDismiss() {				
						RefundShippingAct.this.finish();
					}
				}.show();
			}else {
				String msg = statusValue.error_desc;
				if(Util.isNullOrEmptyString(msg)){
					msg = "操作失败！";
				}
				new AlertDialog(this, msg).show();
			}
		}
			
	}

}
