/*
 * Loads a payment page into a WebView, either from the HTML handed in or from the HTML that the
 * ORDER_PAY request returns in its data field. BaseWebViewClient posts an Event on the EventBus
 * when the page reaches its callback link. onEvent turns that event's data into this activity's
 * result code. For this reason, the register in onCreate must stay paired with the unregister in
 * onDestroy.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.base.BaseWebViewClient;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.ProgressDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web pay page: the "html" extra, or else the server's pay page of the "order_id" extra (int;
 * "pay_code" names the channel, e.g. "umspay"). The page ends with an appflag=alipaycallback link,
 * whose parameter becomes this screen's result (1 = paid) as BaseWebViewClient closes it.
 */
public class PayWebActivity extends BaseActivity implements BusinessResponse {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_activity);
		super.onCreate(savedInstanceState);
		setTopTitle("在线支付");
		// Result 0 is set up front, so leaving before the page reports anything returns 0 and not
		// the paid code.
		setResult(0);

		webView = (WebView) findViewById(R.id.webview);
		Utility.webViewSet(webView);
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.hold_on));
		webView.setWebViewClient(new BaseWebViewClient().setProgressDialog(pd));
		EventBus.getDefault().register(this);

		String html = getIntent().getStringExtra("html");
		if (html != null) {
			show(html);
		} else {
			Model model = new Model(this);
			model.addResponseListener(this);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("order_id", String.valueOf(getIntent().getIntExtra("order_id", 0)));
			if (getIntent().hasExtra("pay_code")) {
				params.put("pay_code", getIntent().getStringExtra("pay_code"));
			}
			model.fetch(true, ProtocolConst.ORDER_PAY, params);
		}
	}

	private void show(String html) {
		// Using Config.serviceUrl() as the base URL lets the page's relative links and forms
		// resolve against the server.
		webView.loadDataWithBaseURL(Config.serviceUrl(), html, "text/html", "utf-8", null);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS s = jo == null ? null : STATUS.fromJson(jo.optJSONObject("status"));
		if (s != null && s.succeed == 1) {
			show(jo.optString("data"));
		} else if (s == null || s.error_code != -100) {
			ToastView toast = new ToastView(this, s == null ? "网络错误，请重试" : s.error_desc);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
	}

	public void onEvent(Event event) {
		// Only BaseWebViewClient's alipay message counts. Its data is cast to Integer, so it has
		// to be posted as one.
		if (event.fromClass == BaseWebViewClient.class && event.what == BaseWebViewClient.EVENT_MESSAGE_ALIPAY) {
			setResult((Integer) event.data);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		webView.destroy();
		super.onDestroy();
	}
}
