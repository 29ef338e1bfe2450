/*
 * Shows a pull-to-refresh goods list fetched through GoodsListModel's search request, under a text
 * header and with a share button. The request uses a FILTER fixed to type "tuan" and sort
 * "sortorder_asc". The filter is filled in onCreate before fetchData, and the same object goes
 * with the first load, with refresh and with load more. Responses arrive in OnMessageResponse,
 * which redraws the list, sets load-more from paginated.more and toggles the empty page.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodListActivityAdapter;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.GoodsListModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTuanActivity extends BaseActivity implements XListView.IXListViewListener, BusinessResponse, View.OnClickListener
{

	private XListView listview;
	private View null_pager;
	private GoodListActivityAdapter listAdapter;
	private GoodsListModel dataModel;
	/**
	 * One filter object is reused by all three requests, so changing its fields changes what
	 * refresh and load-more ask for.
	 */
	private FILTER filter = new FILTER();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.home_best);
		super.onCreate(savedInstanceState);
		
		listview = (XListView)findViewById(R.id.listview);
		null_pager = findViewById(R.id.null_pager);
		dataModel = new GoodsListModel(this);
		// The adapter is built on simplegoodsList and is only told to redraw after responses.
		listAdapter = new GoodListActivityAdapter(this, dataModel.simplegoodsList);
		
		int dp10 = Utility.dip2px(this,10);
		TextView headTitle = new TextView(this);
		headTitle.setText("精选品牌，100%正品");
		headTitle.setTextColor(getResources().getColor(R.color.toolbar_style));
		headTitle.setTextSize(15);
		headTitle.setBackgroundResource(R.drawable.body);
		// The header gets 10 dp of padding left and top and 5 dp at the bottom, each converted to
		// pixels.
		headTitle.setPadding(dp10, dp10, 0, Utility.dip2px(this,5));
		listview.addHeaderView(headTitle);

		// Load-more starts off until a response reports another page.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		
		View top_view_right_iv = findViewById(R.id.top_view_right_iv);
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);

		dataModel.addResponseListener(this);
		
		listview.setAdapter(listAdapter);
		// Must be set before fetchData, which sends this filter.
		filter.type = "tuan";
		filter.sort_by = "sortorder_asc";
	    fetchData();
	}

	public void fetchData()
	{
		// Loads only while the list is empty; unlike the other home screens there is no force
		// option.
		if(dataModel != null && dataModel.simplegoodsList.size() == 0)
		{
    		// The first load passes true; refresh passes false with the same endpoint and filter.
    		dataModel.fetchPreSearch(ProtocolConst.SEARCH, filter, true);
		}
	}
	
	@Override
	public void onRefresh(int id)
	{
		dataModel.fetchPreSearch(ProtocolConst.SEARCH, filter, false);
	}

	@Override
	public void onLoadMore(int id)
	{
		// Pages the same SEARCH query with the same filter.
		dataModel.fetchPreSearchMore(ProtocolConst.SEARCH, filter);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime();
		listAdapter.notifyDataSetChanged();
		PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
		// more == 0 disables pull-to-load; any other value enables it.
		if(paginated.more == 0)
		{
			listview.setPullLoadEnable(false);
		}else{
			listview.setPullLoadEnable(true);
		}
		// With no goods, the list and its header are hidden and null_pager is shown.
		if(dataModel.simplegoodsList.size() == 0)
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
			// The share link is the config template formatted with the session uid.
			share.url = String.format(Config.SHARE_URL_HOME_TUAN, SESSION.getInstance().uid);
			share.show();
			break;
		}
	}
}
