/*
 * Lists hot brands from HomeModel.hotList under a text header, with pull-to-refresh, load-more and
 * a share button. The adapter shares the model's list and also runs a countdown timer. That timer
 * is started after every reply and stopped in onDestroy. fetchData loads only when the list is
 * empty unless it is forced, while refresh and load-more always call the model.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.HomeHotAdapter;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.HomeModel;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeHotActivity extends BaseActivity implements XListView.IXListViewListener, BusinessResponse, View.OnClickListener {
    private MyListView listview;
    private HomeHotAdapter homeHotAdapter;
    private HomeModel homeModel;
    private View null_pager;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.home_hot);
        super.onCreate(savedInstanceState);

        listview = (MyListView) findViewById(R.id.listview);
        null_pager = findViewById(R.id.null_pager);
        
        homeModel = new HomeModel(this);
        // The adapter reads homeModel.hotList directly; each reply is followed by
        // notifyDataSetChanged.
        homeHotAdapter = new HomeHotAdapter(this, homeModel.hotList);
        
        TextView headTitle = new TextView(this); 
        // A 10 dp padding is converted to pixels and applied to the header's left and top sides
        // only.
        int padding = Utility.dip2px(this, 10);
        headTitle.setText("热卖品牌，限时抢购中");
        headTitle.setTextColor(getResources().getColor(R.color.toolbar_style));
        headTitle.setTextSize(15);
        headTitle.setBackgroundResource(R.drawable.body);
        headTitle.setPadding(padding, padding, 0, 0);
        listview.addHeaderView(headTitle);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this, 0);
        listview.setRefreshTime();

        View top_view_right_iv = findViewById(R.id.top_view_right_iv);
        top_view_right_iv.setOnClickListener(this);
        top_view_right_iv.setVisibility(View.VISIBLE);
        
        homeModel.addResponseListener(this);
        listview.setAdapter(homeHotAdapter);
        
        fetchData();
    }
    
    public void fetchData()
    {
    	fetchData(false);
    }
    
    public void fetchData(boolean force)
    {
        // A forced call always fetches; an unforced call fetches only while hotList is empty.
        // onCreate uses the unforced form, so the first screen loads once.
        if (homeModel != null && (force || homeModel.hotList.size() == 0) )
        {
            homeModel.fetchHot();
        }
    }
    
    @Override
    protected void onDestroy() {
    	// The adapter's timer is stopped before the activity is torn down, so it no longer ticks
    	// against a finished screen.
    	homeHotAdapter.stopTimeLastTimer();
    	super.onDestroy();
    }

    @Override
    public void onRefresh(int id) {
        // Pull-to-refresh calls fetchHot with false, unlike fetchData, which calls the no-argument
        // form.
        homeModel.fetchHot(false);
    }

    @Override
    public void onLoadMore(int id) {
        homeModel.fetchHotMore();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime();
        
        homeHotAdapter.notifyDataSetChanged();
        // The timer is restarted after each reply so the countdowns follow the freshly loaded
        // items.
        homeHotAdapter.startTimeLastTimer();

        PAGINATED pagin = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        // A "more" value of 0 disables pull-to-load; any other value enables it.
        if (pagin.more == 0) {
            listview.setPullLoadEnable(false);
        }
        else
        {
            listview.setPullLoadEnable(true);
        }

        // With no hot items, the list is hidden and the placeholder shown; otherwise the reverse.
        if (homeModel.hotList.size() == 0) {
            null_pager.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            null_pager.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_right_iv:
			// The share dialog is shown without setting a URL or content here.
			new Share(this).show();
			break;

		default:
			break;
		}
	}

}
