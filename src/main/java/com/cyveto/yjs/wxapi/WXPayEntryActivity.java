/*
 * Receives WeChat's payment answer, posts it on the default EventBus and closes at once. A
 * listener elsewhere in the app, not this screen, acts on the result.
 */
package com.cyveto.yjs.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cyveto.yjs.event.Event;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Where WeChat answers a payment. It passes the answer on to WXPayActivity as
 * Event{fromClass WXPayEntryActivity, what 5, data errCode} and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent hands the intent to this handler, whose onResp posts the event. finish
		// follows so that the screen never stays on show.
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment answers are forwarded; any other kind is dropped.
		if (resp.getType() == PayReq.TYPE) {
			Event event = new Event();
			event.what = PayReq.TYPE;
			event.fromClass = WXPayEntryActivity.class;
			// errCode carries the outcome as the WeChat SDK reports it.
			event.data = resp.errCode;
			EventBus.getDefault().post(event);
		}
	}
}
