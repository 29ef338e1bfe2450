/*
 * Lists flagship brands from HomeModel.flagshipList below an inflated header view, with
 * pull-to-refresh and load-more. The adapter shares the model's list, and OnMessageResponse
 * refreshes the list, the paging state and the empty placeholder after each reply. The right
 * toolbar icon opens FlagshipLetterListActivity; the share case builds a link from the session
 * uid.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.HomeFlagshipAdapter;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.HomeModel;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.SESSION;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFlagshipActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener, View.OnClickListener{
    private XListView listview;
    private View headView;
    private HomeFlagshipAdapter homeFlagshipAdapter;
    private HomeModel homeModel;
    private View null_pager;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.home_flagship);
        super.onCreate(savedInstanceState);

        listview = (XListView) findViewById(R.id.listview);
        null_pager = findViewById(R.id.null_pager);

        // Inflated without a parent, then added as a list header before the adapter is set.
        headView = LayoutInflater.from(this).inflate(R.layout.home_flagship_head, null);
        
        homeModel = new HomeModel(this);
        // The adapter reads homeModel.flagshipList directly, so model updates appear after
        // notifyDataSetChanged.
        homeFlagshipAdapter = new HomeFlagshipAdapter(this, homeModel.flagshipList);

        listview.addHeaderView(headView);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this, 0);
        listview.setRefreshTime();
        listview.setAdapter(homeFlagshipAdapter);

        ImageView top_view_right_iv = (ImageView) findViewById(R.id.top_view_right_iv);
        top_view_right_iv.setOnClickListener(this);
        top_view_right_iv.setVisibility(View.VISIBLE);
        // The right toolbar icon is switched to a brand-search image, and this activity handles
        // its click.
        top_view_right_iv.setImageResource(R.drawable.home_brands_search);
        
        homeModel.addResponseListener(this);
        setTopTitle("品牌中心");
        
        fetchData();
    }
    
    public void fetchData()
    {
        // The first load runs only while the list is empty and passes true; a pull-to-refresh
        // passes false.
        if (homeModel != null && homeModel.flagshipList.size() == 0 )
        {
            homeModel.fetchFlagship(true);
        }
    }

    @Override
    public void onRefresh(int id) {
        homeModel.fetchFlagship(false);
    }

    @Override
    public void onLoadMore(int id) {
        // The model fetches the next page of flagship brands.
        homeModel.fetchFlagshipMore();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Every reply stops both indicators, whatever its URL or status.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime();
        
        homeFlagshipAdapter.notifyDataSetChanged();

        PAGINATED pagin = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        // A "more" value of 0 turns pull-to-load off; any other value turns it on.
        if (pagin.more == 0) {
            listview.setPullLoadEnable(false);
        }
        else
        {
            listview.setPullLoadEnable(true);
        }

        // An empty list hides the list view entirely and shows the placeholder instead.
        if (homeModel.flagshipList.size() == 0) {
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
			Intent dialogIntent = new Intent(this, FlagshipLetterListActivity.class);
			
			// Started with request code 1; onActivityResult below only passes the result to the
			// base class.
			startActivityForResult(dialogIntent, 1);
			break;
		case R.id.top_view_right_iv2:
            Share share = new Share(this);
            // The flagship share URL is filled with the current session uid, and the text below is
            // attached as the share content.
            share.url = String.format(Config.SHARE_URL_FLAGSHIP, SESSION.getInstance().uid);
            share.content = "Duang~大牌来袭，还等什么，猛戳定制吧！";
            share.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
