/*
 * Shows one message, passed as a JSON string in the "message" extra, inside a WebView. If the
 * message has a link, that page is loaded directly. Otherwise MsgModel fetches the content by the
 * message id, and OnMessageResponse renders the returned HTML with the service URL as its base, so
 * relative paths resolve against the server.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.model.MsgModel;
import com.cyveto.yjs.protocol.MESSAGE;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopNotifyContentActivity extends BaseActivity implements BusinessResponse,
		View.OnClickListener {
	private WebView webView;
	private TextView top_view_text;

	private MsgModel dataModel;
	private MESSAGE message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_notify_content);
		super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.webView);

		String messageStr = getIntent().getStringExtra("message");
		try {
			// A parse failure is only logged, and message stays null.
			message = MESSAGE.fromJson(new JSONObject(messageStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dataModel = new MsgModel(this);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		
		top_view_text = (TextView)findViewById(R.id.top_view_text);

		dataModel.addResponseListener(this);
		
	      Utility.webViewSet(webView);
	      top_view_text.setText(message.title);
	      webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setWebViewClient(new WebViewClient(){
			
				@Override
				public void onPageFinished(WebView arg0, String arg1) {
					super.onPageFinished(arg0, arg1);

				}
				
			});
			
		if(message != null){
			// A null or empty link counts as no link and starts the content fetch by id instead.
			if(message.link == null || message.link.isEmpty()){
				dataModel.fetchContent(message.id);	
			}else{
				webView.loadUrl(message.link);	
			}			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(dataModel.messageContent != null){
			// The page is rendered only when the model holds content; a response without content
			// leaves the WebView as it was.
			webView.loadDataWithBaseURL(Config.serviceUrl(), dataModel.messageContent.content, "text/html", "utf-8",  null);
		}
	}
}
