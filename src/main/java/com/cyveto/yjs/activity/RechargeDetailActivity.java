/*
 * Shows the withdrawal record list from RechargeDetailModel, with pull-to-refresh and, when the
 * server reports more, load-more. onCreate requests page 1 and binds an adapter over the model's
 * rechargs_list. Each RECHARGE reply stops the list's spinners and sets whether further loading is
 * allowed. It then shows the empty placeholder or notifies the adapter. Refresh and load-more send
 * requests only when a uid is stored in the "userInfo" preferences.
 */
package com.cyveto.yjs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.PacketDetailAdapter;
import com.cyveto.yjs.adapter.RechargeDetailAdapter;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.RechargeDetailModel;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeDetailActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener {
    private TextView title;
    private ImageView back;
    private XListView xlistView;
    private RechargeDetailAdapter rechargeListlAdapter;
    private PacketDetailAdapter packetDetailAdapter;
    private RechargeDetailModel rechargeModel;

    private String uid;
    private String flag;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private View null_paView;
    private MyDialog mDialog;

    private ArrayList<String> items = new ArrayList<String>();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_detail_activity);

        xlistView = (XListView) findViewById(R.id.recharge_listview);

        title = (TextView) findViewById(R.id.top_view_text);
        title.setText(R.string.getout_money_record);
        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();

        null_paView = findViewById(R.id.null_pager);
        // 不可上拉
        xlistView.setPullLoadEnable(false);
        xlistView.setRefreshTime();
        // The id 1 is handed back to onRefresh and onLoadMore, which do not use it.
        xlistView.setXListViewListener(this, 1);
        rechargeModel = new RechargeDetailModel(this);
        rechargeModel.addResponseListener(this);
        uid = shared.getString("uid", "");
        rechargeModel.getRechargeDetail(1);

        // The adapter is given the model's rechargs_list itself, the same list OnMessageResponse
        // checks for size before notifying.
        rechargeListlAdapter = new RechargeDetailAdapter(this, rechargeModel.rechargs_list);
        xlistView.setAdapter(rechargeListlAdapter);
    }

    // 数据通知
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        System.out.println("packetdetail json====" + jo);
        // Only the RECHARGE endpoint changes the screen; any other reply from the model is just
        // printed.
        if (url.endsWith(ProtocolConst.RECHARGE)) {

            xlistView.stopRefresh();
            xlistView.stopLoadMore();
            xlistView.setRefreshTime();
            if (rechargeModel.paginated.more == 0) {
                xlistView.setPullLoadEnable(false);
            } else {
                xlistView.setPullLoadEnable(true);
            }

            // When the list is empty, it is hidden and the placeholder shown without notifying the
            // adapter; entries trigger notifyDataSetChanged.
            if (rechargeModel.rechargs_list.size() <= 0) {
                null_paView.setVisibility(View.VISIBLE);
                xlistView.setVisibility(View.GONE);
            } else {
                xlistView.setVisibility(View.VISIBLE);
                null_paView.setVisibility(View.GONE);
                rechargeListlAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRefresh(int id) {
        // An empty uid, the default when the preference is missing, sends no request on refresh.
        if (!uid.equals("")) {
            rechargeModel.getRechargeDetail(1);
        }
    }

    @Override
    public void onLoadMore(int id) {
        if (!uid.equals("")) {
            // Asks for the following page; reachable only while the last reply had more != 0,
            // since load-more is off otherwise.
            rechargeModel.getRechargeMore(1);
        }
    }
}
