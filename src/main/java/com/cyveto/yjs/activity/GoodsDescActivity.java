/*
 * Requests the goods description through GoodDetailModel. When the reply arrives, the HTML that
 * the model stores in goodsWeb is rendered into a zoomable WebView.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.GoodDetailModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The description (HTML) of the goods with extra "id", loaded from the server.
 */
public class GoodsDescActivity extends BaseActivity implements BusinessResponse {

	private WebView webView;
	private GoodDetailModel goodsModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.goods_desc_activity);
		super.onCreate(savedInstanceState);
		setTopTitle(getString(R.string.goods_desc));

		webView = (WebView) findViewById(R.id.desc_web);
		Utility.webViewSetZoom(webView);

		goodsModel = new GoodDetailModel(this);
		goodsModel.addResponseListener(this);
		// A missing "id" extra is sent as 0.
		goodsModel.goodsDesc(getIntent().getIntExtra("id", 0));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only the GOODSDESC reply is acted on; any other URL that reaches this listener is
		// ignored.
		if (url.endsWith(ProtocolConst.GOODSDESC)) {
			if (goodsModel.goodsWeb != null && goodsModel.goodsWeb.length() != 0) {
				// With a null base URL the HTML is loaded as bare data, so relative links or image
				// paths inside it have no host to resolve against.
				webView.loadDataWithBaseURL(null, goodsModel.goodsWeb, "text/html", "utf-8", null);
			} else {
				ToastView toast = new ToastView(this, getString(R.string.goods_desc_none));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
