/*
 * Lists the user's return requests from RefundModel, fetching the first page on creation. It
 * fetches again when a result arrives for request code 101. Pull to refresh is turned off. Load
 * more is turned off at first and is turned on by each response whose paginated.more is not 0.
 * Each response refreshes the adapter over the model's list and switches between the list and the
 * empty page.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.RefundListAdapter;
import com.cyveto.yjs.model.RefundModel;
import com.cyveto.yjs.protocol.PAGINATED;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundListActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener {

    private RefundModel refundModel;
    private RefundListAdapter refundListAdapter;
    private XListView listView;
    private View null_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist when BaseActivity.onCreate
        // runs.
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        listView = (XListView) findViewById(R.id.listview);
        null_pager = findViewById(R.id.null_pager);

        refundModel = new RefundModel(this);
        // The adapter wraps the model's list, so the model's updates show after
        // notifyDataSetChanged.
        refundListAdapter = new RefundListAdapter(this, refundModel.refundList);

        TextView tv = (TextView) findViewById(R.id.top_view_text);
        tv.setText(R.string.profile_backgoods);

        findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With pull to refresh off, reloads come from onCreate and from the 101 result.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAdapter(refundListAdapter);
        // The id 0 is passed back to onRefresh and onLoadMore, which ignore it.
        listView.setXListViewListener(this, 0);

        // The listener is registered before the first fetch, so its response reaches
        // OnMessageResponse.
        refundModel.addResponseListener(this);

        refundModel.fetchRefundList();

    }

    @Override
    public void onRefresh(int id) {
        refundModel.fetchRefundList();
    }

    @Override
    public void onLoadMore(int id) {
        refundModel.fetchRefundListMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 101 reloads the first page whatever resultCode the closed activity
            // returned.
            case 101:
                refundModel.fetchRefundList();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        // URL and status are not checked, so every model response updates the list.
        listView.stopLoadMore();

        // Paging is read from the raw response, not from the model.
        PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));

        if (paginated.more == 0)
            listView.setPullLoadEnable(false);
        else
            listView.setPullLoadEnable(true);

        refundListAdapter.notifyDataSetChanged();
        // An empty list hides the list view and shows the empty page.
        if (refundModel.refundList.size() == 0) {
            listView.setVisibility(View.GONE);
            null_pager.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            null_pager.setVisibility(View.GONE);
        }
    }
}
