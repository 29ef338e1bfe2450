/*
 * onCreate builds the payment string from ORDER_INFO and runs PayTask.pay on a worker thread,
 * which posts the raw answer to handler. handleMessage parses it with Result, and done sets the
 * result and finishes, showing a toast when the order was not paid.
 */
package com.cyveto.yjs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.cyveto.yjs.alipay.Result;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.protocol.ORDER_INFO;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONObject;

/**
 * Hands the order of the "order_info" extra (ORDER_INFO JSON) to the Alipay SDK, without a screen
 * of its own, and returns result 1 when Alipay answers paid (resultStatus 9000), else 0.
 */
public class AlixPayActivity extends Activity {

	/** Bound to the main thread: the SDK's answer comes from the paying thread. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any status other than 9000 counts as not paid, including cancelled and unknown.
			done("9000".equals(new Result((String) msg.obj).resultStatus));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set at once, so the caller sees 0 if the screen ends before done runs.
		setResult(0);
		final String payInfo;
		try {
			// A missing extra or bad JSON throws, and the catch below ends the screen through
			// done(false).
			ORDER_INFO o = ORDER_INFO.fromJson(new JSONObject(getIntent().getStringExtra("order_info")));
			// Key="value" pairs joined by &, with the notify URL built from the configured service
			// URL.
			payInfo = "partner=\"YOUR_ALIPAY_PARTNER_ID\"&seller_id=\"YOUR_ALIPAY_SELLER_ID\"&out_trade_no=\""
					+ o.out_trade_no + "\"&subject=\"" + o.subject + "\"&body=\"" + o.desc + "\"&total_fee=\""
					+ o.order_amount + "\"&notify_url=\"" + Config.serviceUrl() + "/alipay/notify.php"
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		} catch (Exception e) {
			done(false);
			return;
		}
		// PayTask.pay blocks until the user finishes in Alipay, so it runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(AlixPayActivity.this).pay(payInfo, true);
				// The answer string travels in msg.obj to the main-thread handler.
				handler.obtainMessage(0, result).sendToTarget();
			}
		}.start();
	}

	private void done(boolean paid) {
		if (!paid) {
			ToastView toast = new ToastView(this, "支付未完成");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// 1 and 0 are this screen's own result codes, not RESULT_OK, which is -1.
		setResult(paid ? 1 : 0);
		finish();
	}
}
