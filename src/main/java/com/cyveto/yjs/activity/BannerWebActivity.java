/*
 * Shows one web page from the "url" extra in a WebView that Utility.webViewSet prepares, with a
 * progress dialog driven through BaseWebViewClient and each page title copied into the top bar.
 * Cookies are synced before the load. Back walks the page history first, and the WebView is
 * destroyed with the screen.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.braneza.BeeFramework.activity.BaseActivity;
import com.cyveto.yjs.R;
import com.cyveto.yjs.base.BaseWebViewClient;
import com.cyveto.yjs.dialog.ProgressDialog;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.MyCookieManager;

/**
 * The web page of a home banner (extra "url"), titled with the page's own title. Links with
 * "appflag=" open app screens through BaseWebViewClient.
 */
public class BannerWebActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_activity);
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("url");
		// Without a URL there is nothing to show, so the screen closes at once. webView then stays
		// null, which is why onKeyDown and onDestroy check it.
		if (url == null) {
			finish();
			return;
		}
		webView = (WebView) findViewById(R.id.webview);
		Utility.webViewSet(webView);
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.hold_on));
		webView.setWebViewClient(new BaseWebViewClient().setProgressDialog(pd));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTopTitle(title);
			}
		});
		// Cookies are copied into the WebView's store before loadUrl, so the very first request
		// already carries them.
		MyCookieManager.getInstance().synCookies(this);
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
