/*
 * A list of goods matching a search keyword. Once inflated, it creates a GoodsListModel, binds a
 * SearchListViewAdapter built from the model's simplegoodsList, and registers itself both as the
 * model's response listener and as its own item click listener. setKeywords passes the keyword to
 * the adapter and starts a fetch. OnMessageResponse refreshes the adapter, and tapping a row whose
 * goods_id is positive opens GoodDetailActivity.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.adapter.SearchListViewAdapter;
import com.cyveto.yjs.model.GoodsListModel;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListView extends ListView implements BusinessResponse, AdapterView.OnItemClickListener {
    private GoodsListModel model;
    private SearchListViewAdapter adapter;

    public SearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchListView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Model and adapter are created only here, so setKeywords and both callbacks need this
        // view to come from a layout.
        model = new GoodsListModel(getContext());

        adapter = new SearchListViewAdapter(getContext(), model.simplegoodsList);
        setAdapter(adapter);

        setOnItemClickListener(this);

        model.addResponseListener(this);
        model.PAGE_COUNT = 10;
    }

    public void setKeywords(String keywords){
        adapter.setKeywords(keywords);
        FILTER filter = new FILTER();
        filter.keywords = keywords;
        model.fetchPreSearch(null,filter,false);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // If the response leaves the list empty, a single entry holding only a name is added, so
        // the list shows a no-result row instead of nothing.
        if (model.simplegoodsList.size() == 0){
            SIMPLEGOODS goods = new SIMPLEGOODS();
            goods.name = "暂无记录！";
            model.simplegoodsList.add(goods);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions outside the list are ignored. A row opens the detail screen only when its
        // goods_id is above zero, and the id is sent under the key good_id.
        if (i < 0 || i >= model.simplegoodsList.size()) return;
        SIMPLEGOODS goods = model.simplegoodsList.get(i);
        if (goods.goods_id > 0){
            Intent it = new Intent(getContext(),GoodDetailActivity.class);
            it.putExtra("good_id",goods.goods_id);
            getContext().startActivity(it);
        }
    }
}
