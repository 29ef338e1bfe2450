/*
 * Sends a WeChat Pay request without showing a screen: onCreate builds a PayReq from the order
 * extra and sends it, then waits on EventBus for the entry activity's answer. done() turns either
 * that answer or any earlier failure into a result code and finishes. onCreate registers on the
 * bus before sending, and onDestroy unregisters.
 */
package com.cyveto.yjs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.protocol.ORDER_INFO;
import com.cyveto.yjs.wxapi.WXPayEntryActivity;
import com.braneza.BeeFramework.view.ToastView;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Hands the order of the "order_info" extra (ORDER_INFO JSON) to WeChat Pay, without a screen of
 * its own. WeChat answers through wxapi.WXPayEntryActivity; the result is 1 when it was paid, else
 * 0 (also when the user backs out first).
 */
public class WXPayActivity extends Activity {

	private static final String APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Result 0 is set first, so any exit before done(), such as the back key, reports unpaid.
		setResult(0);
		EventBus.getDefault().register(this);
		try {
			// A missing extra or malformed JSON throws here, and the catch then falls through to
			// done(false).
			ORDER_INFO order = ORDER_INFO.fromJson(new JSONObject(getIntent().getStringExtra("order_info")));
			IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
			api.registerApp(APP_ID);
			PayReq req = new PayReq();
			req.appId = APP_ID;
			req.partnerId = "YOUR_WX_PARTNER_ID";
			// The shop's trade number stands for the prepay id of the order.
			req.prepayId = order.out_trade_no;
			// The nonce is the raw bits of a random double, written as hex.
			req.nonceStr = Long.toHexString(Double.doubleToLongBits(Math.random()));
			// The timestamp is in whole seconds: 1234567890123 ms becomes "1234567890".
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			req.packageValue = "Sign=WXPay";
			// When sendReq returns true the activity stays open until the event arrives; false
			// falls through to done(false).
			if (api.sendReq(req)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		done(false);
	}

	/** WXPayEntryActivity's answer: data is WeChat's errCode. */
	public void onEvent(Event event) {
		// Events from other senders share the Event type and are ignored.
		if (event.fromClass == WXPayEntryActivity.class) {
			// Any errCode other than ERR_OK, such as a cancel, counts as unpaid.
			done((Integer) event.data == BaseResp.ErrCode.ERR_OK);
		}
	}

	private void done(boolean paid) {
		if (!paid) {
			ToastView toast = new ToastView(this, "支付未完成");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		setResult(paid ? 1 : 0);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here keeps the bus from holding a finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
