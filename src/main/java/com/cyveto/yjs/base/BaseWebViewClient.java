/*
 * Extends the WebView client with a progress dialog tied to page loads, an asset error page, and
 * app commands embedded in URLs. shouldOverrideUrlLoading pulls an "appflag=" command from each
 * URL and maps it to screen changes, activity finishes or EventBus events. URLs without a handled
 * command are checked against two login patterns, and anything else is left to the WebView. The
 * dialog is set through setProgressDialog; its show and dismiss calls are wrapped so exceptions
 * are dropped.
 */
package com.cyveto.yjs.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.OrderAct;
import com.cyveto.yjs.activity.Share_WXAct;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.fragment.TabsFragment;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.regex.Pattern;

public class BaseWebViewClient extends WebViewClient {

	/**
	 * Event.what codes for events this class posts with fromClass set to itself; subscribers match
	 * on both.
	 */
	public static final int EVENT_MESSAGE_MEASURE = 1;
	
	public static final int EVENT_MESSAGE_ALIPAY = 2;
	
	protected Dialog progressDialog;
	
	/**
	 * Lets only the first page start of a load cycle show the dialog, so redirects don't show it
	 * again; onReceivedError sets it back to true.
	 */
	public boolean oneLoading = true;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (oneLoading && progressDialog != null) {
			oneLoading = false;
			
			try {
				progressDialog.show();
			} catch (Exception e) {}
		}
		
		super.onPageStarted(view, url, favicon);
	}

	/*** 网页加载完成，停止progress */
	@Override
	public void onPageFinished(WebView view, String url) {
		if ((progressDialog != null)
				&& progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if ((progressDialog != null) && progressDialog.isShowing())
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		// Replaces the failed page with the bundled error HTML and uses failingUrl as its base URL
		// and history URL.
		String errHtml = Utility.readAssets(view.getContext(), "web_load_err.html");
		view.loadDataWithBaseURL(failingUrl, errHtml,
				"text/html", "utf-8", failingUrl);
		oneLoading = true;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Holds the return value: true stops the WebView from loading the URL itself, false lets
		// it load.
		boolean isDeal = true;
		String order = appOrderFormUrl(url);
		if (order != null) {
			if ("myhome".equals(order)) {
				Intent intent = new Intent(view.getContext(), EcmobileMainActivity.class);
				view.getContext().startActivity(intent);
			} else if ("exit_newwindow".equals(order)) {
				// Finishes this activity and restarts WebViewActivity with the same intent, now
				// carrying the command URL as "weburl".
				if (view.getContext() instanceof Activity) {
					Activity act = (Activity) view.getContext();
					act.finish();
					Intent intent = act.getIntent();
					intent.setClass(act, WebViewActivity.class);
					intent.putExtra("weburl", url);
					act.startActivity(intent);
				} else {
					isDeal = false;
				}
			} else if ("closewindow".equals(order)) {
				if (view.getContext() instanceof Activity) {
					Activity act = (Activity) view.getContext();
					act.finish();
				} else {
					isDeal = false;
				}
			} else if ("exit_to_gui".equals(order)) {
				if (view.getContext() instanceof Activity) {
					Activity act = (Activity) view.getContext();
					Intent intent = new Intent(act, EcmobileMainActivity.class);
					act.startActivity(intent);
					// Same kind of event as "to_home" below, but with data 3 instead of 0, aimed
					// at TabsFragment.
					Event event = new Event();
					event.what = 1;
			    	event.targetClass = TabsFragment.class;
			    	event.data = 3;
			    	EventBus.getDefault().post(event);
			    	act.finish();
				} else {
					isDeal = false;
				}
			} else if ("to_home".equals(order)) {
				Intent intent = new Intent(view.getContext(), EcmobileMainActivity.class);
				view.getContext().startActivity(intent);
				Event event = new Event();
				event.what = 1;
		    	event.targetClass = TabsFragment.class;
		    	event.data = 0;
		    	EventBus.getDefault().post(event);
			} else if ("measure".equals(order)) {
				Map<String, String> parameterMap = Utility.urlParserParameter(url, "utf-8");
				String layout_set = parameterMap.get("layout_set");
				
				Event event = new Event();
				event.what = EVENT_MESSAGE_MEASURE;
				event.fromClass = BaseWebViewClient.class;
				event.data = layout_set;
				EventBus.getDefault().post(event);
				
				if (view.getContext() instanceof Activity) {
					Activity act = (Activity) view.getContext();
					act.finish();
				}
			} else if ("share_wx".equals(order)) {
				Intent intent = new Intent(view.getContext(), Share_WXAct.class);
				intent.putExtra("url", url);
				view.getContext().startActivity(intent);
			} else if ("alipaycallback".equals(order)) {
				Map<String, String> parameterMap = Utility.urlParserParameter(url, "utf-8");
				String status = parameterMap.get("parameter");
				
				Event event = new Event();
				event.what = EVENT_MESSAGE_ALIPAY;
				event.fromClass = BaseWebViewClient.class;
				// The "parameter" value must be a decimal integer string for Integer.valueOf.
				event.data = Integer.valueOf(status);
				EventBus.getDefault().post(event);
				
				if (view.getContext() instanceof Activity) {
					Activity act = (Activity) view.getContext();
					act.finish();
				}
			} else if ("goodsdetail".equals(order)) {
				Map<String, String> parameterMap = Utility.urlParserParameter(url, "utf-8");
				String id = parameterMap.get("id");
				
				Intent goodsIntent = new Intent(view.getContext(), GoodDetailActivity.class);
				goodsIntent.putExtra("good_id", Util.string2Int(id, 0));
				view.getContext().startActivity(goodsIntent);
			} else if ("exit_to_order".equals(order)) {
				Intent intent = new Intent(view.getContext(), OrderAct.class);
				view.getContext().startActivity(intent);
				
				if (view.getContext() instanceof Activity) {
					Activity act = (Activity) view.getContext();
					act.finish();
				}
			} else if ("login".equals(order)) {
				Intent intent = new Intent(view.getContext(), LoginActivity.class);
				// The hash code of this class goes with the login request as a "requestCode2"
				// marker, here and in both login fallbacks below.
				intent.putExtra("requestCode2", BaseWebViewClient.class.hashCode());
				view.getContext().startActivity(intent);
			} else {
				isDeal = false;
			}
		} else {
			isDeal = false;
		}
		
		// Reached when the URL has no appflag command or carries one this method doesn't handle.
		if (!isDeal) {
			if (url != null && url.indexOf("//open.weixin.qq.com/connect/oauth") >= 0) {
				Intent intent = new Intent(view.getContext(), LoginActivity.class);
				intent.putExtra("requestCode2", BaseWebViewClient.class.hashCode());
				view.getContext().startActivity(intent);
				isDeal = true;
			} else {
				// matches() needs the whole URL to fit, so it must contain wsq.discuz.qq.com and
				// end exactly with "&siteuid=0&login=yes".
				Pattern pattern = Pattern.compile(".*wsq\\.discuz\\.qq\\.com.*&siteuid=0&login=yes");
				if (pattern.matcher(url).matches()) {
					Intent intent = new Intent(view.getContext(), LoginActivity.class);
					intent.putExtra("requestCode2", BaseWebViewClient.class.hashCode());
					view.getContext().startActivity(intent);
					
					if (view.getContext() instanceof Activity) {
						Activity act = (Activity) view.getContext();
						act.finish();
					}
					
					isDeal = true;
				}
			}
			
		}
		
		return isDeal;
	}

	public String appOrderFormUrl(String url) {
		String appfalg = "appflag=";
		String ret = null;
		if (url != null) {
			int index = url.indexOf(appfalg);
			if (index >= 0) {
				index += appfalg.length();
				ret = url.substring(index).split("&")[0];
			}
		}

		return ret;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public BaseWebViewClient setProgressDialog(Dialog progressDialog) {
		this.progressDialog = progressDialog;
		return this;
	}
	
}
