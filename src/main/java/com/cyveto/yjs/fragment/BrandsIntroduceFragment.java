/*
 * Shows a brand's HTML introduction in a WebView, or an empty-state view when there is none.
 * onAttach reads the brand id from the arguments, creates the model and registers for replies.
 * onCreateView configures the WebView and requests the text. The reply switches which of the two
 * views is visible. onDetach removes the listener.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyveto.yjs.R;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.model.FlagshipContentModel;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandsIntroduceFragment extends Fragment implements BusinessResponse
{
	private View contentView;

	private WebView webView;

	private FlagshipContentModel flagshipContentModel;

	private String id;

	private View null_pager;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments id stays null, and the fetch at 633 is still sent with it.
			id = getArguments().getString("id");
		}

		flagshipContentModel = new FlagshipContentModel(activity);
		flagshipContentModel.addResponseListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.brands_introduce, null);
		webView = (WebView) contentView.findViewById(R.id.webview);
		null_pager = contentView.findViewById(R.id.null_pager);
		Utility.webViewSet(webView);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// return true so no system handling will occur
				view.loadUrl(url);
				return true;
			}
		});
		// Sent on every view creation, so recreating the view reloads the text.
		flagshipContentModel.fetchBrandsIntroduce(id);

		return contentView;
	}

	@Override
	public void onDetach()
	{
		flagshipContentModel.removeResponseListener(this);
		super.onDetach();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		// The check reads the model's stored text, not jo. Any reply, whatever its URL or status,
		// switches to the empty view when that text is null or empty.
		if (flagshipContentModel.brandsIntroduce == null || flagshipContentModel.brandsIntroduce.length() <= 0) {
			null_pager.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			null_pager.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// Relative links and images in the HTML resolve against the service base URL.
			webView.loadDataWithBaseURL(Config.serviceUrl(), flagshipContentModel.brandsIntroduce, "text/html", "utf-8",
					null);
		}
	}
}
