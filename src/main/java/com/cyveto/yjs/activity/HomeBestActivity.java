/*
 * Lists goods of type "best" sorted by "sortorder_asc" using GoodsListModel's SEARCH calls, with
 * pull-to-refresh, load-more and a share button. The adapter reads the model's simplegoodsList
 * directly, so the model fills that list and OnMessageResponse only refreshes the views. The
 * initial fetch runs only while the list is empty, while refresh and load-more always call the
 * model.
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

public class HomeBestActivity extends BaseActivity implements XListView.IXListViewListener, BusinessResponse, View.OnClickListener {
    private XListView listview;
    private GoodListActivityAdapter listAdapter;
    private GoodsListModel dataModel;
    private View null_pager;
    private FILTER filter = new FILTER();

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.home_best);
        super.onCreate(savedInstanceState);

        listview = (XListView) findViewById(R.id.listview);
        null_pager = findViewById(R.id.null_pager);
        
        dataModel = new GoodsListModel(this);
        // The adapter holds the model's own list, so updates made by the model show up after
        // notifyDataSetChanged.
        listAdapter = new GoodListActivityAdapter(this, dataModel.simplegoodsList);
        
        TextView headTitle = new TextView(this); 
        // A padding of 10 dp is converted to pixels for this screen's density; the bottom padding
        // uses 5 dp.
        int padding = Utility.dip2px(this, 10);
        headTitle.setText("精选品牌，100%正品");
        headTitle.setTextColor(getResources().getColor(R.color.toolbar_style));
        headTitle.setTextSize(15);
        headTitle.setBackgroundResource(R.drawable.body);
        headTitle.setPadding(padding, padding, 0, Utility.dip2px(this, 5));
        // This text row becomes an extra list header above the goods rows.
        listview.addHeaderView(headTitle);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this, 0);
        listview.setRefreshTime();

        View top_view_right_iv = findViewById(R.id.top_view_right_iv);
        top_view_right_iv.setOnClickListener(this);
        top_view_right_iv.setVisibility(View.VISIBLE);
        
        dataModel.addResponseListener(this);
        listview.setAdapter(listAdapter);

        // The filter must be set before fetchData, because every fetch below sends it.
        filter.type = "best";
        filter.sort_by = "sortorder_asc";
        
        fetchData();
    }
    
    public void fetchData()
    {
        // Fetches only when nothing is loaded yet. This first fetch passes true as the last
        // argument, while a pull-to-refresh passes false.
        if (dataModel != null && dataModel.simplegoodsList.size() == 0 )
        {
            dataModel.fetchPreSearch(ProtocolConst.SEARCH, filter, true);
        }
    }

    @Override
    public void onRefresh(int id) {
        dataModel.fetchPreSearch(ProtocolConst.SEARCH, filter, false);
    }

    @Override
    public void onLoadMore(int id) {
        // The model builds the next-page request from the same filter.
        dataModel.fetchPreSearchMore(ProtocolConst.SEARCH, filter);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Runs for every reply without checking its URL or status, so the indicators always stop.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime();
        
        listAdapter.notifyDataSetChanged();

        PAGINATED pagin = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        // A "more" value of 0 disables pull-to-load; any other value enables it.
        if (pagin.more == 0) {
            listview.setPullLoadEnable(false);
        }
        else
        {
            listview.setPullLoadEnable(true);
        }

        // With no goods, the whole list is hidden and the placeholder is shown; otherwise the list
        // is shown and the placeholder hidden.
        if (dataModel.simplegoodsList.size() == 0) {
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
            Share share = new Share(this);
            // The share link is the home-best URL template filled with the current session uid.
            share.url = String.format(Config.SHARE_URL_HOME_BEST, SESSION.getInstance().uid);
            share.show();
			break;

		default:
			break;
		}
	}

}
