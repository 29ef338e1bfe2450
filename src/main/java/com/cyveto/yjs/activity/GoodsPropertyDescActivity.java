/*
 * Shows two tabs for one goods item: a property list and an HTML description. The properties are
 * read from the goodDetail held by the GoodDetailDraft singleton, so that object must already be
 * filled when this screen starts. The description is fetched through GoodDetailModel.goodsDesc
 * only the first time the second tab is chosen. The reply arrives in OnMessageResponse, which
 * loads the model's goodsWeb HTML into the WebView.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodPropertyAdapter;
import com.cyveto.yjs.component.TabButtons;
import com.cyveto.yjs.model.GoodDetailDraft;
import com.cyveto.yjs.model.GoodDetailModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPropertyDescActivity extends BaseActivity implements BusinessResponse, AdapterView.OnItemClickListener {
	private TextView title;
	private ImageView back;
	private TabButtons tabButtons;
	private WebView webView;
	private ListView property_list;
	private GoodPropertyAdapter listAdapter;
	private GoodDetailModel goodsModel;
	/**
	 * Read from the "id" extra and defaults to 0 when the extra is missing.
	 */
	int goodsId;
    /**
     * Set as soon as the description request is sent, so later taps on the tab never send a second
     * request.
     */
    boolean hasLoadDesc = false;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_property_desc_activity);

        goodsId = getIntent().getIntExtra("id", 0);
        
        title = (TextView) findViewById(R.id.top_view_text);
        tabButtons = (TabButtons) findViewById(R.id.tab_buttons);
        String det = getBaseContext().getResources().getString(R.string.gooddetail_information);
        title.setText(det);
        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        webView = (WebView) findViewById(R.id.desc_web);
        property_list = (ListView) findViewById(R.id.property_list);
        
        goodsModel = new GoodDetailModel(this);
        goodsModel.addResponseListener(this);
        
        // The adapter is bound directly to the singleton's properties list, which is not copied
        // here.
        listAdapter = new GoodPropertyAdapter(this, GoodDetailDraft.getInstance().goodDetail.properties);
        property_list.setAdapter(listAdapter);

		// Returning true after loadUrl keeps followed links inside this WebView instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// 获得WebSettings对象
		WebSettings webSettings = webView.getSettings();

		// 让WebView能够执行javaScript
		webSettings.setJavaScriptEnabled(true);

		// 设置WebView支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		// 设置能够自适应手机屏幕
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		tabButtons.addButton(getString(R.string.goods_property));
		tabButtons.addButton(getString(R.string.goods_desc));
		tabButtons.setOnItemClickListener(this);
		tabButtons.selectTab(0);
    }
	

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only replies to the description endpoint are handled. A null or empty goodsWeb shows a
		// centred "no description" toast instead.
		if (url.endsWith(ProtocolConst.GOODSDESC))
		{
			if (goodsModel.goodsWeb != null && goodsModel.goodsWeb.length() != 0)
            {
				// With a null base URL, the HTML is shown as given, with UTF-8 encoding.
				webView.loadDataWithBaseURL(null, goodsModel.goodsWeb, "text/html", "utf-8", null);
            }
			else
			{
				ToastView toast = new ToastView(this, getString(R.string.goods_desc_none));
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Position 0 is the property tab and position 1 is the description tab, matching the order
		// in which the buttons were added.
		switch (position) {
		case 0:
			property_list.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			// Toasts when the singleton holds no properties, since the list would otherwise look
			// blank.
			if (GoodDetailDraft.getInstance().goodDetail.properties.size() == 0)
			{
				ToastView toast = new ToastView(this, getString(R.string.goods_property_none));
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
			break;
		case 1:
			property_list.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			
			// On later visits no request is made; only the cached goodsWeb is checked, with a
			// toast if it is still empty.
			if (!hasLoadDesc)
			{
				goodsModel.goodsDesc(goodsId);
				hasLoadDesc = true;
			}
			else
			{
				if (goodsModel.goodsWeb != null && goodsModel.goodsWeb.length() != 0)
	            {
	            }
				else
				{
					ToastView toast = new ToastView(this, getString(R.string.goods_desc_none));
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
				}
			}
			break;
		default:
			break;
		}
	}
}
