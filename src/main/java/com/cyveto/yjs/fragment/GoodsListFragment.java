/*
 * Pull-to-refresh goods search list driven by a FILTER passed in the arguments as a JSON string.
 * onAttach builds GoodsListModel and an adapter over its simplegoodsList and registers for
 * responses. onCreateView wires the XListView and triggers the first search. Refresh and load-more
 * call the model with the same filter. OnMessageResponse then updates paging and the empty
 * placeholder.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodListActivityAdapter;
import com.cyveto.yjs.model.GoodsListModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListFragment extends Fragment implements BusinessResponse, XListView.IXListViewListener {

    private View contentView;
    private View null_pager;
    private XListView listview;
    private GoodListActivityAdapter listAdapter;
    /**
     * Public, and stays null when no arguments were given or parsing failed. Searches are then
     * sent with a null filter.
     */
    public FILTER filter;

    private GoodsListModel dataModel;

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        dataModel = new GoodsListModel(activity);
        listAdapter = new GoodListActivityAdapter(activity, dataModel.simplegoodsList);

        if (getArguments() != null) {
            try {
                String filterS = getArguments().getString("filter");
                JSONObject jo = new JSONObject(filterS);
                filter = FILTER.fromJson(jo);
            } catch (Exception e) {

            }
        }

        dataModel.addResponseListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.home_best, null);

        listview = (XListView) contentView.findViewById(R.id.listview);
        null_pager = contentView.findViewById(R.id.null_pager);

        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this, 0);
        listview.setRefreshTime();
        listview.setAdapter(listAdapter);

        contentView.findViewById(R.id.top_view).setVisibility(View.GONE);

        this.fetchData();

        return contentView;
    }

    public void fetchData() {
        fetchData(false);
    }

    /**
     * With force false a search runs only when the model's list is empty, so building the view
     * again over loaded goods does not search again. With force true it always searches.
     */
    public void fetchData(boolean force) {
        if (dataModel != null) {
            if (force || dataModel.simplegoodsList.size() == 0) {
                dataModel.fetchPreSearch(ProtocolConst.SEARCH, filter, true);
            }
        }
    }

    @Override
    public void onRefresh(int id) {

        dataModel.fetchPreSearch(ProtocolConst.SEARCH, filter, false);
    }

    @Override
    public void onLoadMore(int id) {

        dataModel.fetchPreSearchMore(ProtocolConst.SEARCH, filter);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        listview.stopRefresh();
        // Both animations are stopped because the response may answer either a refresh or a
        // load-more.
        listview.stopLoadMore();
        listview.setRefreshTime();
        listAdapter.notifyDataSetChanged();

        // Paging comes from the response's "paginated" object: a more value of 0 disables
        // pull-to-load and any other value enables it.
        PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        if (paginated.more == 0) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }

        // The list is hidden when the model holds no goods, so the placeholder replaces it.
        if (dataModel.simplegoodsList.size() == 0) {
            null_pager.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            null_pager.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }
}
