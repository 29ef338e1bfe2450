/*
 * Runs a top-up flow. On create it sends the recharge "init" call to fill the list of payment
 * methods. On submit it checks that list and the entered amount, lets the user pick a method in
 * PaymentDialog, and sends a "create" call. Both calls hit ProtocolConst.MONEY_RECHARGE, so
 * OnMessageResponse tells them apart by the sequence number each fetch returned. A successful
 * create passes its order to pay, which opens the WeChat or Alipay screen, and onActivityResult
 * reports the outcome.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.dialog.PaymentDialog;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.ORDER_INFO;
import com.cyveto.yjs.protocol.PAYMENT;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeAct extends BaseActivity implements BusinessResponse, View.OnClickListener
{
	private EditText money;
	private EditText note;
	private Model model;
	
	/**
	 * Hold the sequence numbers returned by model.fetch, which are matched against
	 * status.getSequence(); a repeated fetch overwrites the earlier number.
	 */
	private int requestInitSequence;
	private int requestPayCreateSequence;
	
	private ArrayList<PAYMENT> paymentList = new ArrayList<PAYMENT>();
	/**
	 * Checked once in onCreate; pay uses this cached value and does not check again.
	 */
	private boolean isWXAppInstalled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.recharge);
		super.onCreate(savedInstanceState);

		money = (EditText)findViewById(R.id.money);
		note = (EditText)findViewById(R.id.note);
		
		model = new Model(this);
		isWXAppInstalled = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").isWXAppInstalled();
		setTopTitle("充值");
		
		model.addResponseListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		
		fetchInit();
	}

	protected void fetchInit()
	{
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("act", "init");
		requestInitSequence = model.fetch(true, ProtocolConst.MONEY_RECHARGE, params_);
	}
	
	protected void fetchPayCreate(String pay_id, String order_amount, String user_note)
	{
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("act", "create");
		params_.put("pay_id", pay_id);
		params_.put("order_amount", order_amount);
		params_.put("user_note", user_note);
		requestPayCreateSequence = model.fetch(true, ProtocolConst.MONEY_RECHARGE, params_);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.submit:
			{
				Utility.closeKeyBoard(this.getCurrentFocus());
				// An empty list means init has not yet answered successfully, so the user is
				// alerted and init is re-sent so that a later tap can work.
				if (0 == paymentList.size())
				{
					new AlertDialog(this, "无法充值，请重试").show();
					fetchInit();
					break;
				}
				// Amounts below 0.001 count as missing, so 0.0005 is rejected, and 0.0 is passed
				// as string2Double's fallback. The amount is sent as String.valueOf, so 50 becomes
				// "50.0".
				final double moneyD = Util.string2Double(money.getText().toString(), 0.0);
				final String noteS = note.getText().toString();
				if (moneyD < 0.001)
				{
					new AlertDialog(this, "请输入充值金额")
					{

						// After the alert closes, the amount field is cleared and focused for new
						// input.
						public void onDismiss()
						{
							super.onDismiss();
							RechargeAct.this.money.setText("");
							money.requestFocus();
						}
					}.show();
					break;
				}
				
				final PaymentDialog paymentDialog = new PaymentDialog(this, paymentList){

					@Override
					public void onResult(PAYMENT payment)
					{
						fetchPayCreate(payment.pay_id, String.valueOf(moneyD), noteS);
					}
					
				};
				paymentDialog.show();
			}
			break;
		}
	}
	
	/**
	 * A null order is ignored. The pay_code "wxpay" needs WeChat installed and otherwise shows a
	 * toast, "alipaymobile" opens the Alipay screen, and any other code shows a failure toast.
	 * Request codes 1001 and 1003 match the checks in onActivityResult, and exceptions from toJson
	 * are only printed.
	 */
	private void pay(ORDER_INFO order_info)
	{
		if (null == order_info)
		{
			return;
		}
		try
		{
			// 微信支付
			if ("wxpay".equals(order_info.pay_code))
			{
				if (isWXAppInstalled)
				{
					Intent intent = new Intent(RechargeAct.this, WXPayActivity.class);
					intent.putExtra("order_info", order_info.toJson().toString());
					RechargeAct.this.startActivityForResult(intent, 1001);
				}
				else
				{
					ToastView toast = new ToastView(RechargeAct.this, "您的设备上还没有安装微信,无法使用微信支付功能");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			// 支付宝移动支付
			else if ("alipaymobile".equals(order_info.pay_code))
			{
				Intent intent = new Intent(RechargeAct.this, AlixPayActivity.class);
				intent.putExtra("order_info", order_info.toJson().toString());
				RechargeAct.this.startActivityForResult(intent, 1003);
			}
			// 其他支付方式
			else
			{
				ToastView toast = new ToastView(RechargeAct.this, "付款失败");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		STATUS responseStatus = model.parseSTATUS(jo);
		// Only a successful init refills the list, and clearing it first keeps retried inits from
		// adding duplicates.
		if (responseStatus.succeed == 1 && requestInitSequence == status.getSequence())
		{
			JSONArray payment_list = jo.optJSONObject("data").optJSONArray("payment_list");
			paymentList.clear();
			for (int i = 0; i < payment_list.length(); ++i)
			{
				PAYMENT payment = PAYMENT.fromJson(payment_list.optJSONObject(i));
				paymentList.add(payment);
			}
		}
		
		if (requestPayCreateSequence == status.getSequence())
		{
			if (responseStatus.succeed == 1)
			{
				ORDER_INFO order_info = ORDER_INFO.fromJson(jo.optJSONObject("data").optJSONObject("order_info"));
				pay(order_info);
			}
			else if (responseStatus.error_code != -100)
			{
				String msg = responseStatus.error_desc;
				if (Util.isNullOrEmptyString(msg))
				{
					msg = "操作失败！";
				}
				
				new AlertDialog(RechargeAct.this, msg).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (1001 == requestCode || 1003 == requestCode)
		{
			// Only result code 1 counts as success, so any other result, including a cancel, shows
			// the failure alert.
			if (1 == resultCode)
			{
				new AlertDialog(RechargeAct.this, "充值成功！")
				{
					public void onDismiss()
					{
						// Finishes with result 1 only after the success alert is dismissed, so the
						// caller learns of the top-up.
						RechargeAct.this.setResult(1);
						RechargeAct.this.finish();
					}
				}.show();
			}
			else
			{
				new AlertDialog(RechargeAct.this, "充值失败！").show();
			}
		}
	}
}
