/*
 * Shows the user's red papers in two tabs, current and history. Tab clicks store the tab in flag
 * and ask RedPaperListModel for that status's first page. Pull to refresh and load more repeat the
 * request with the stored flag. Each matching response stops the list indicators and turns load
 * more on or off from paginated.more. It also sets the adapter's background type from flag and
 * toggles the empty view. In the current tab a row click opens either the main screen or a
 * supplier's designer list.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.RedPaperListlAdapter;
import com.cyveto.yjs.component.TabButtons;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.fragment.TabsFragment;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.RedPaperListModel;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.REDPAPER_INFO;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包列表页
 * 分为当前红包和历史红包两个标签
 */
public class RedPaperListActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * These values are both the tab indices, matching the addButton order, and the status passed
     * to the model.
     */
    public static final int CURRENT=0;
    public static final int HISTORY=1;

    private TabButtons tab_buttons;
    private View null_pager;
    private XListView redpaper_listView;
    private RedPaperListlAdapter redPaperListlAdapter;
    private RedPaperListModel redpaperModel;
    /**
     * Shared by refresh, load more, the adapter background and row clicks, so all of them follow
     * the last tab clicked.
     */
    private int flag=CURRENT;
    FILTER filter = new FILTER();
    /**
     * Responses whose URL does not end with this path are ignored.
     */
    private String requestUrl=ProtocolConst.REDPAPER;
    public String predefine_category_id;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.redpaper_list_activity);
        super.onCreate(savedInstanceState);

        tab_buttons = (TabButtons) findViewById(R.id.tab_buttons);
        null_pager = findViewById(R.id.null_pager);
        redpaper_listView = (XListView) findViewById(R.id.redpaper_listview);
        // Load more stays off until a response reports that more pages exist.
        redpaper_listView.setPullLoadEnable(false);
        redpaper_listView.setRefreshTime();
        // The id 1 is passed back to onRefresh and onLoadMore, which ignore it.
        redpaper_listView.setXListViewListener(this, 1);

        // Row clicks go to the inner listener; tab clicks go to this activity's own onItemClick,
        // registered below.
        redpaper_listView.setOnItemClickListener(new RedPaperListItemClickListener());

        redpaperModel = new RedPaperListModel(this);
        redpaperModel.addResponseListener(this);

        tab_buttons.addButton(R.string.current);
        tab_buttons.addButton(R.string.history);
        tab_buttons.setOnItemClickListener(this);
        tab_buttons.selectTab(CURRENT);

        setTopTitle(getString(R.string.profile_envelope));
        // The adapter wraps the model's own list, so changes the model makes become visible after
        // notifyDataSetChanged.
        redPaperListlAdapter = new RedPaperListlAdapter(this, redpaperModel.repaper_list);
        redpaper_listView.setAdapter(redPaperListlAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition uses the push-left animations.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /*
     * (non-Javadoc)
     * @see com.braneza.BeeFramework.model.BusinessResponse#OnMessageResponse(java.lang.String, org.json.JSONObject, com.external.androidquery.callback.AjaxStatus)
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(requestUrl)) {
            // Both indicators are stopped because the response could answer either a refresh or a
            // load more.
            redpaper_listView.stopRefresh();
            redpaper_listView.stopLoadMore();
            redpaper_listView.setRefreshTime();
            // A more value of 0 marks the last page, so pulling up no longer requests another one.
            if( redpaperModel.paginated.more == 0 )
            {
                redpaper_listView.setPullLoadEnable(false);
            }
            else
            {
                redpaper_listView.setPullLoadEnable(true);
            }
            // Uses flag at response time, so the background matches the tab that was last
            // selected.
            redPaperListlAdapter.setBgImageType(flag);

            // An empty list hides the list view and shows the empty page instead.
            if (redpaperModel.repaper_list.size() <= 0) {
                null_pager.setVisibility(View.VISIBLE);
                redpaper_listView.setVisibility(View.GONE);
            } else {
                null_pager.setVisibility(View.GONE);
                redpaper_listView.setVisibility(View.VISIBLE);
            }
            redPaperListlAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(int id) {
        redpaperModel.getRedPaperInfo(flag);
    }

    @Override
    public void onLoadMore(int id) {
        redpaperModel.getRedPaperInfoMore(flag);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Here arg2 is the tab index; anything other than 0 or 1 changes nothing.
        switch (arg2) {
            case CURRENT:
                flag = CURRENT;
                redpaperModel.getRedPaperInfo(CURRENT);
                break;
            case HISTORY:
                flag = HISTORY;
                redpaperModel.getRedPaperInfo(HISTORY);
                break;
        }
    }

    /**
     * Handles taps on list rows, which are separate from the tab clicks above.
     */
    class RedPaperListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // 列表首行为下拉刷新头
            int position = arg2 - 1;
            //flag == 0 红包可用
            if (flag==CURRENT&&position >= 0 && position < redpaperModel.repaper_list.size()) {
                // For example, arg2 = 1 gives position 0, the first red paper.
                REDPAPER_INFO redpaper=redpaperModel.repaper_list.get(position);
                // A suppliers_id of 0 opens the main screen; any other value opens that supplier's
                // designer list.
                if (redpaper.suppliers_id == 0) {
                    Intent intent = new Intent(RedPaperListActivity.this,EcmobileMainActivity.class);
                    startActivity(intent);

                    Event event = new Event();
                    event.what = 1;
                    event.targetClass = TabsFragment.class;
                    event.data = 0;
                    // Posted after starting the main activity, with what = 1, TabsFragment as
                    // target and data 0; subscribers decide what it does.
                    EventBus.getDefault().post(event);
                }
                else
                {
                    Intent intent = new Intent(RedPaperListActivity.this, DesignerListAct.class);
                    intent.putExtra("suppliers_id", redpaper.suppliers_id);
                    startActivity(intent);
                }
            }
        }
    }
}
