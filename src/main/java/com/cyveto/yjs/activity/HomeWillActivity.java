/*
 * Shows the home will list in a pull-to-refresh XListView backed by HomeModel.willList, which the
 * adapter wraps directly, so notifyDataSetChanged is enough to show new data. onCreate wires up
 * the list, registers as the model's response listener and on the EventBus, then loads the list
 * only if it is still empty. A pull-to-refresh, a successful-login event or the first load starts
 * a fetch, and OnMessageResponse then stops the spinner and swaps between the list and the empty
 * page. The top-right icon opens a share dialog.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.HomeWillAdapter;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.HomeModel;
import com.cyveto.yjs.protocol.SESSION;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWillActivity extends BaseActivity implements XListView.IXListViewListener, BusinessResponse, View.OnClickListener {
	private XListView listview;
	private View null_pager;

	private HomeWillAdapter homeWillAdapter;
	private HomeModel homeModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.home_will);
		super.onCreate(savedInstanceState);

		listview = (XListView) findViewById(R.id.listview);
		null_pager =  findViewById(R.id.null_pager);

		homeModel = new HomeModel(this);
		// The adapter is given the model's own willList, so both see the same entries; the model
		// must exist before the adapter.
		homeWillAdapter = new HomeWillAdapter(this, homeModel.willList);

		View headView = LayoutInflater.from(this).inflate(R.layout.home_will_head, null);
		listview.addHeaderView(headView);
		listview.setPullLoadEnable(false); // pull up enable
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this, 0); // listener
		listview.setRefreshTime();

		listview.setAdapter(homeWillAdapter);
		
		View top_view_right_iv = findViewById(R.id.top_view_right_iv);
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);
		
		homeModel.addResponseListener(this);
		// Registered here and unregistered in onDestroy, so login events arrive only while the
		// activity is alive.
		EventBus.getDefault().register(this);
		
		fetchData();
	}

	public void fetchData() {
		fetchData(false);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	public void onEvent(Object event) {
		// The login screen posts its result as an Event; what 1 is a successful login.
		if (event instanceof Event && ((Event) event).fromClass == LoginActivity.class && ((Event) event).what == 1) {
			homeModel.fetchWill(false);
		}
	}

	/**
	 * Fetches only when forced or when nothing has been loaded yet: with 3 entries loaded,
	 * fetchData(false) does nothing and fetchData(true) reloads. A null model, as before onCreate,
	 * is skipped.
	 */
	public void fetchData(boolean forceUpdate) {
		if (homeModel != null && (forceUpdate || homeModel.willList.size() == 0)) {
			homeModel.fetchWill(true);
		}
	}

	@Override
	public void onRefresh(int id) {
		homeModel.fetchWill(false);

	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Runs for every model response, success or failure, so the spinner always stops; the list
		// or the empty page is chosen only from willList's size.
		listview.stopRefresh();
		listview.setRefreshTime();
		
		homeWillAdapter.notifyDataSetChanged();
		if(homeModel.willList.size() == 0){
			null_pager.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			null_pager.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.top_view_right_iv: 
			Share share = new Share(this);
			// The share link is built by putting the session uid into the configured format
			// string.
			share.url = String.format(Config.SHARE_URL_HOME_WILL, SESSION.getInstance().uid);
			share.show();
			
			break;
		}

	}
}
