/*
 * Shows one topic: a header with a banner image, description, expired marker and HTML intro, above
 * a list of the topic's goods. onCreate reads the topic id from the intent and asks TopicModel for
 * the topic. OnMessageResponse then either shows the topic at once or, when the topic needs a
 * check code and none is cached, opens TopicCheckCodeActivity with request code 1. The result of
 * that screen decides between showTopic and finishing. showTopic fills the header and fetches the
 * first goods page, and later pages come through onLoadMore with the same filter.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodListActivityAdapter;
import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.model.GoodsListModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.TopicModel;
import com.cyveto.yjs.module.TopicCheckCode;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.protocol.TOPIC;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse, XListView.IXListViewListener
{
	private TopicModel topicModel;
	private GoodsListModel goodsListModel;
	private GoodListActivityAdapter topicAdapter;
	private String topicId;
	private XListView listview;
	private MainToolBar mainToolBar;
	private TextView titleView;
	/**
	 * Both goods fetches use this URL, and OnMessageResponse recognises goods-list replies by this
	 * suffix.
	 */
	private final String goodsListUrl = ProtocolConst.TOPIC_LIST;
	private View listHead;
	private View expired;
	private WebView webView;
	private TextView description;
	private String title;
	private WebImageView title_photo;
	/**
	 * Built once in onCreate and reused for the first page and every later page; topic_id is set
	 * only when the intent carried an id.
	 */
	private FILTER filter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.topic_activity);
		super.onCreate(savedInstanceState);

		// Inflated without a parent because the list adds it as its header view further down.
		listHead = LayoutInflater.from(this).inflate(R.layout.topic_list_head,
				null);

		listview = (XListView) this.findViewById(R.id.listview);
		titleView = (TextView) this.findViewById(R.id.top_view_text);
		title_photo = (WebImageView) listHead.findViewById(R.id.title_photo);
		description = (TextView) listHead.findViewById(R.id.description);
		expired = listHead.findViewById(R.id.expired);
		webView = (WebView) listHead.findViewById(R.id.intro);

		title = getIntent().getStringExtra("title");
		topicId = getIntent().getStringExtra("id");

		topicModel = new TopicModel(this);
		goodsListModel = new GoodsListModel(this);
		// The adapter wraps the model's own list, so a reply that fills simplegoodsList only needs
		// notifyDataSetChanged to appear.
		topicAdapter = new GoodListActivityAdapter(this, goodsListModel.simplegoodsList);
		filter = new FILTER();
		filter.sort_by = GoodsListModel.HOT_DESC;

		this.findViewById(R.id.top_view_back).setOnClickListener(this);

		if (title != null && title.length() > 0)
			titleView.setText(title);
		else
			titleView.setText(R.string.topic_title);

		topicModel.addResponseListener(this);
		goodsListModel.addResponseListener(this);

		listview.addHeaderView(listHead);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(this, 1);
		listview.setAdapter(topicAdapter);
		// Kept hidden until showTopic runs, so goods never show for a topic still waiting on its
		// check code.
		listview.setVisibility(View.GONE);

		// Without an id nothing is fetched, and the list stays hidden under the fallback title.
		if (topicId != null && topicId.length() > 0)
		{
			filter.topic_id = topicId;
			topicModel.fetchTopic(topicId);
		}

		@SuppressWarnings("deprecation")
		Drawable drawable = getResources().getDrawable(R.drawable.default_image_ad);
		// Height over width of the placeholder image, scaled by screen width below so the banner
		// keeps that shape; e.g. a 640x300 placeholder on a 1080-pixel-wide screen gives 1080 *
		// 0.46875 = 506 pixels.
		double rate = drawable.getMinimumHeight() * 1.0 / drawable.getMinimumWidth();

		ViewGroup.LayoutParams params = title_photo.getLayoutParams();
		params.height = (int) (Utility.getDisplayMetricsWidth(this) * rate);

		title_photo.setLayoutParams(params);

		mainToolBar = (MainToolBar) findViewById(R.id.main_toolbar);
		View main_category = mainToolBar.findViewById(R.id.main_category);
		View main_category_line1 = mainToolBar
				.findViewById(R.id.main_category_line1);
		View main_category_line2 = mainToolBar
				.findViewById(R.id.main_category_line2);

		// The toolbar is shown, but its category entry and both separator lines are hidden.
		mainToolBar.setVisibility(View.VISIBLE);
		main_category.setVisibility(View.GONE);
		main_category_line1.setVisibility(View.GONE);
		main_category_line2.setVisibility(View.GONE);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true); // Enable JS

		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);

		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Stays hidden until updateViewData finds a non-empty intro.
		webView.setVisibility(View.GONE);
	}

	/**
	 * Copies the fetched topic into the header, and does nothing while topicModel.topic is still
	 * null.
	 */
	protected void updateViewData()
	{
		TOPIC topic = topicModel.topic;
		if (topic != null)
		{
			title_photo.setImageWithURL(this, topic.topic_img, R.drawable.default_image_ad);
			description.setText(topic.description);

            // A status of 0 marks the topic as expired, and the adapter gets the same flag.
            if(topic.status==0)
            {
                expired.setVisibility(View.VISIBLE);
            }
            else
            {
                expired.setVisibility(View.GONE);
            }

            topicAdapter.setExpired(topic.status==0);

			if (topic.intro != null && topic.intro.length() > 0)
			{
				webView.setVisibility(View.VISIBLE);
				String data = topic.intro;
				// The intro HTML is loaded against the service URL, so relative links and images
				// in it resolve there.
				webView.loadDataWithBaseURL(Config.serviceUrl(), data, "text/html", "utf-8", null);
			}
			else
			{
				webView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh(int id)
	{
	}

	/**
	 * Pages onward with the same filter; this is reachable only after a goods reply reported more
	 * pages.
	 */
	@Override
	public void onLoadMore(int id)
	{
		goodsListModel.fetchPreSearchMore(goodsListUrl, filter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_view_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the check-code screen, which sets result 1 only after the server
		// accepts the code; any other result, including backing out, closes this screen too.
		if(1==requestCode)
		{
			if(1==resultCode)
			{
				showTopic();
			}
			else
			{
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void toGoodsDetail(int goodsId)
	{
		Intent it = new Intent(this, GoodDetailActivity.class);
		it.putExtra("good_id", goodsId);
		startActivity(it);
	}

	/**
	 * Must run only after the topic reply has arrived, since it reads topicModel.topic and the
	 * filter's topic_id.
	 */
	private void showTopic()
	{
		updateViewData();
		goodsListModel.fetchPreSearch(goodsListUrl, filter);
		listview.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		// A topic reply that left the topic null is ignored, which keeps the ischeckcode read
		// below from failing.
		if (url.endsWith(ProtocolConst.TOPIC_INDEX) && topicModel.topic!=null)
		{
			if(1==topicModel.topic.ischeckcode)
			{
				// A code already cached for this topic id lets the user skip the check screen.
				String code = TopicCheckCode.getInstance().getCheckCode(this, topicId);
				if(Util.isNullOrEmptyString(code))
				{
					// 加载验证页面
					Intent intent = new Intent(this, TopicCheckCodeActivity.class);
					intent.putExtra("topic", topicModel.topic.toJson().toString());
					startActivityForResult(intent, 1);
					
				}
				else
				{
					showTopic();
				}
			}
			else
			{
				showTopic();
			}
		}
		else if (url.endsWith(goodsListUrl))
		{
			listview.stopLoadMore();
			topicAdapter.notifyDataSetChanged();

			// A more value of 0 means the last page has arrived, so load-more is switched off; any
			// other value keeps it on.
			PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));

			if (paginated.more == 0)
			{
				listview.setPullLoadEnable(false);
			}
			else
			{
				listview.setPullLoadEnable(true);
			}
		}
		else if ("check".equals(url))
		{
			STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
			if(responseStatus.succeed==1)
			{
				showTopic();
			}
			else
			{
				// 加载验证页面
				Intent intent = new Intent(this, TopicCheckCodeActivity.class);
				intent.putExtra("topic", topicModel.topic.toJson().toString());
				startActivityForResult(intent, 1);
			}
		}
	}
}
