/*
 * Shows a pull-to-refresh list of the newest items, with a text header and a share button in the
 * top bar. onCreate wires the views, builds the adapter on homeModel.newList, registers the
 * activity as the model's response listener and then calls fetchData. Every request the model
 * makes ends in OnMessageResponse. That method redraws the list, turns load-more on or off from
 * the response's paginated.more flag, and swaps in the empty page when newList has no items. Pull
 * to refresh and load more call the model directly.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.HomeNewAdapter;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.HomeModel;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewActivity extends BaseActivity implements XListView.IXListViewListener, BusinessResponse, View.OnClickListener
{

	private MyListView listview;
	private View null_pager;
	private HomeNewAdapter homeNewAdapter;
	private HomeModel homeModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.home_hot);
		super.onCreate(savedInstanceState);
		
		listview = (MyListView)findViewById(R.id.listview);
		null_pager = findViewById(R.id.null_pager);
		homeModel = new HomeModel(this);
		// The adapter gets homeModel.newList at construction; OnMessageResponse never hands it a
		// new list and only calls notifyDataSetChanged.
		homeNewAdapter = new HomeNewAdapter(this, homeModel.newList);
		
		// 10 dp in pixels is used for the header's left and top padding; the right and bottom
		// padding stay 0.
		int dp10 = Utility.dip2px(this,10);
		TextView headTitle = new TextView(this);
		headTitle.setText("最新上线，精挑细选");
		headTitle.setTextColor(getResources().getColor(R.color.toolbar_style));
		headTitle.setTextSize(15);
		headTitle.setBackgroundResource(R.drawable.body);
		headTitle.setPadding(dp10, dp10, 0, 0);
		listview.addHeaderView(headTitle);

		// Load-more starts off and is switched on only when a response reports another page.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		// Listener id 0; onRefresh and onLoadMore ignore the id they receive.
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		
		View top_view_right_iv = findViewById(R.id.top_view_right_iv);
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);

		// Registered before fetchData so the first response reaches OnMessageResponse.
		homeModel.addResponseListener(this);
		
		listview.setAdapter(homeNewAdapter);
	    fetchData();
	}

	public void fetchData()
	{
		fetchData(false);
	}
	
	public void fetchData(boolean forceUpdate)
	{
		// The request is sent only when forceUpdate is true or the list is empty; for example,
		// fetchData() with 20 items already loaded does nothing.
		if(homeModel != null && (forceUpdate || homeModel.newList.size() == 0))
		{
    		homeModel.fetchNew();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onRefresh(int id)
	{
		// Refresh uses fetchNew(false), while the first load goes through the no-argument
		// fetchNew().
		homeModel.fetchNew(false);
	}

	@Override
	public void onLoadMore(int id)
	{
		homeModel.fetchNewMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		// Both spinners are stopped for any response, because the url is not checked here.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime();
		homeNewAdapter.notifyDataSetChanged();
		PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
		// more == 0 means there is no further page; any other value enables pull-to-load.
		if(paginated.more == 0)
		{
			listview.setPullLoadEnable(false);
		}else{
			listview.setPullLoadEnable(true);
		}
		// An empty list hides the whole list view, header included, and shows null_pager instead.
		if(homeModel.newList.size() == 0)
		{
			null_pager.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}else{
			null_pager.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_view_right_iv:
			Share share = new Share(this);
			// The share link is the config template formatted with the current session uid.
			share.url = String.format(Config.SHARE_URL_HOME_NEW, SESSION.getInstance().uid);
			share.show();
			break;
		}
	}
}
