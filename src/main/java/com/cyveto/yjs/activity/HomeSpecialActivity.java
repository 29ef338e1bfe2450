/*
 * Shows a pull-to-refresh list from HomeSelfModel.selList under an inflated header that holds a
 * search entry, with a share button in the top bar. onCreate wires the views, registers the
 * activity with the model and calls fetchData. Each model response ends in OnMessageResponse.
 * There the list is redrawn, the adapter's timer is restarted, load-more is set from
 * paginated.more, and the empty page is toggled. onDestroy stops the adapter's timer.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.HomeSelfAdapter;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.HomeSelfModel;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.SESSION;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSpecialActivity extends BaseActivity implements XListView.IXListViewListener, BusinessResponse, View.OnClickListener
{

	private MyListView listview;
	private View null_pager;
	private View headView;
	private HomeSelfAdapter homeSelfAdapter;
	private HomeSelfModel selfModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.home_hot);
		super.onCreate(savedInstanceState);
		
		listview = (MyListView)findViewById(R.id.listview);
		null_pager = findViewById(R.id.null_pager);
		headView = LayoutInflater.from(this).inflate(R.layout.home_special_head, null);
		selfModel = new HomeSelfModel(this);
		// The adapter is built on selList; responses only call notifyDataSetChanged and never pass
		// it a new list.
		homeSelfAdapter = new HomeSelfAdapter(this, selfModel.selList);
		listview.addHeaderView(headView);
		
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		
		View top_view_right_iv = findViewById(R.id.top_view_right_iv);
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);

		// Registered before fetchData so the first response is delivered here.
		selfModel.addResponseListener(this);
		
		listview.setAdapter(homeSelfAdapter);
		
		//搜索
		headView.findViewById(R.id.search).setOnClickListener(this);
		
	    fetchData();
	}

	public void fetchData()
	{
		fetchData(false);
	}
	
	public void fetchData(boolean forceUpdate)
	{
		// The request is sent only when forceUpdate is true or selList is empty; the first load
		// passes true to fetchSelf and refresh passes false.
		if(selfModel != null && (forceUpdate || selfModel.selList.size() == 0))
		{
    		selfModel.fetchSelf(true);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the timer that every response restarts.
		homeSelfAdapter.stopTimeLastTimer();
		super.onDestroy();
	}

	@Override
	public void onRefresh(int id)
	{
		selfModel.fetchSelf(false);
	}

	@Override
	public void onLoadMore(int id)
	{
		// Fires only after a response has enabled pull-to-load through paginated.more.
		selfModel.fetchSelfMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime();
		homeSelfAdapter.notifyDataSetChanged();
		// Restarted after every response, whether it came from the first load, a refresh or load
		// more.
		homeSelfAdapter.startTimeLastTimer();
		PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
		// more == 0 turns pull-to-load off; any other value turns it on.
		if(paginated.more == 0)
		{
			listview.setPullLoadEnable(false);
		}else{
			listview.setPullLoadEnable(true);
		}
		// An empty list hides the list, header and search entry included, and shows null_pager.
		if(selfModel.selList.size() == 0)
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
		// The search entry in the header opens SpecialLetterListActivity.
		case R.id.search:
			Intent intent = new Intent(this, SpecialLetterListActivity.class);
			startActivity(intent);
			break;
		case R.id.top_view_right_iv:
			Share share = new Share(this);
			// The share link is the config template formatted with the session uid.
			share.url = String.format(Config.SHARE_URL_HOME_SPECIAL, SESSION.getInstance().uid);
			share.show();
			break;
		}
	}
}
