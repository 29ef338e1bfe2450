/*
 * Runs a third-party login inside a WebView and stores the resulting session. The page at the
 * "url" extra is loaded with JavaScript enabled and a WebContent object exposed as "webcontent".
 * When a page whose path contains callback.php finishes loading, the activity sets
 * callbackRequested and injects a script that passes document.body.innerHTML to onWebContent. That
 * method uses the flag once, takes the JSON inside the first div, and on success writes uid and
 * sid to the "userInfo" preferences. It then sets the result and finishes in every case.
 */
package com.cyveto.yjs.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.STATUS;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThirdpartyLoginActivity extends BaseActivity{
	
	private WebView webView;
	
	private ProgressDialog progressDialog;
	
	/**
	 * onPageFinished sets this flag on the UI thread, and onWebContent clears it on the JavaScript
	 * bridge thread; compareAndSet lets only one body dump per callback page through.
	 */
	private final AtomicBoolean callbackRequested = new AtomicBoolean(false);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		
		webView = (WebView)findViewById(R.id.webview);
        
        findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ThirdpartyLoginActivity.this.finish();
			}
		});
        
		((TextView) findViewById(R.id.top_view_text)).setText(title);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		// Pages that declare no charset are decoded as GBK.
		webView.getSettings().setDefaultTextEncodingName("GBK");
		webView.addJavascriptInterface(new WebContent(), "webcontent");
		webView.loadUrl(url);
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL certificate error cancels the load, so that page is never shown.
				handler.cancel();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new dialog is created only when none is showing, so redirects during one login
				// do not stack dialogs.
				if(progressDialog == null || !progressDialog.isShowing()){
					progressDialog = new ProgressDialog(ThirdpartyLoginActivity.this);
					progressDialog.setMessage(getString(R.string.hold_on));
					progressDialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView arg0, String url) {
				super.onPageFinished(arg0, url);
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(url != null && !url.isEmpty()){
					int p = url.indexOf("?");
					if(p > 0)
						url = url.substring(0, p);
					//处理成功后跳转地址
					//处理登录信息
					if(url.indexOf("callback.php") > 0){
						callbackRequested.set(true);
						webView.loadUrl("javascript:window.webcontent.onWebContent(document.body.innerHTML);");
					}
				}
			}
			
		});
	}
	
	class WebContent{
		
		@SuppressLint("NewApi") 
		@JavascriptInterface
		public void test(String data) {
			Toast.makeText(ThirdpartyLoginActivity.this, data, Toast.LENGTH_LONG).show();
		}
		
		@SuppressLint("NewApi") 
		@JavascriptInterface
		public void onWebContent(String jsondata){
			
			// Calls that do not follow a callback page are dropped; the flag is reset here, so a
			// second call for the same page does nothing.
			if(!callbackRequested.compareAndSet(true, false)){
				return;
			}
			
			int result = RESULT_CANCELED;
			try {
				// Keeps the text inside the first div: for "<div a>{...}</div>", left points just
				// past the first ">" and right at "</div>", or at the end if there is none,
				// leaving "{...}". With no "<div", indexOf returns -1, substring throws, and the
				// catch below treats it as a failure.
				jsondata = jsondata.substring(jsondata.indexOf("<div"));
				int left = jsondata.indexOf(">") + 1;
				int right = jsondata.indexOf("</div>");
				if(right < 0)
					right = jsondata.length();
				jsondata = jsondata.substring(left, right);
				
				JSONObject jo = new JSONObject(jsondata);
				STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
				
				// Only succeed equal to 1 saves the session; any other value, or an exception
				// thrown while parsing, leaves result at RESULT_CANCELED.
				if(responseStatus.succeed == 1){
					SESSION session = SESSION.fromJson(jo.optJSONObject("data").optJSONObject("session"));
					
					SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
	                SharedPreferences.Editor editor = shared.edit();
	                editor.putString("uid", session.uid);
	                editor.putString("sid", session.sid);
	        		editor.commit();
	        		
	        		// The value 1 is the same as Activity.RESULT_FIRST_USER.
	        		result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(result != 1){
				ToastView toast = new ToastView(ThirdpartyLoginActivity.this, R.string.login_fail);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
			}
			
			// The caller always gets a result: 1 when a session was saved, RESULT_CANCELED
			// otherwise.
			ThirdpartyLoginActivity.this.setResult(result);
			ThirdpartyLoginActivity.this.finish();
		}
	}
	
}
