/*
 * Shows the full category tree in an expandable list, with top-level CATEGORY entries as groups
 * and each entry's children list as its rows. Fetching starts as soon as the fragment attaches. A
 * Model reports back to OnMessageResponse, which fills the dataList that the adapter was built on.
 * Tapping a child row opens GoodsListActivity filtered to that subcategory.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.adapter.CategoryAdapter;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.CATEGORY;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements BusinessResponse, ExpandableListView.OnChildClickListener {
    private View null_pager;
    private View contentView;
    private ExpandableListView listview;
    private CategoryAdapter adapter;
    private Model model;
    /**
     * Shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<CATEGORY> dataList = new ArrayList<CATEGORY>();
    /**
     * Sequence numbers returned by model.fetch. OnMessageResponse compares a reply's sequence
     * against these two to tell a refresh from a load-more and to drop any other reply.
     */
    private int requestSequence;
    private int requestMoreSequence;

    @Override
    public void onAttach(Activity activity) {
        // Model, adapter and the first request are set up here rather than in onCreateView, so the
        // category request is already in flight before the view is inflated.
        model = new Model(activity);
        adapter = new CategoryAdapter(activity, dataList);
        model.addResponseListener(this);
        this.onRefresh(0);

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.category, null);
        listview = (ExpandableListView) contentView.findViewById(R.id.listview);
        null_pager = contentView.findViewById(R.id.null_pager);

        contentView.findViewById(R.id.top_view_back).setVisibility(View.INVISIBLE);
        ((TextView) contentView.findViewById(R.id.top_view_text)).setText("所有分类");

        listview.setAdapter(adapter);
        listview.setOnChildClickListener(this);

        return contentView;
    }

    public void onRefresh(int id) {
        requestSequence = model.fetch(false, ProtocolConst.CATEGORY, model.getFetchPaginationParams(null));
    }

    public void onLoadMore(int id) {
        requestMoreSequence = model.fetch(false, ProtocolConst.CATEGORY, model.getFetchMoreParams(null, dataList));
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        STATUS responseStatus = model.parseSTATUS(jo);

        if (responseStatus.succeed == 1) {
            JSONArray data = jo.optJSONArray("data");
            if (status.getSequence() == requestSequence) {
                // A refresh replaces the list, so old entries are cleared before the new page is
                // appended below. A load-more skips this and appends to what is already there.
                dataList.clear();
            } else if (status.getSequence() == requestMoreSequence) {

            } else {
                return;
            }

            for (int i = 0, l = data.length(); i < l; i++) {
                JSONObject object = data.optJSONObject(i);
                CATEGORY category = CATEGORY.fromJson(object);
                dataList.add(category);
            }

            // The placeholder is decided after appending, so a load-more that returns nothing
            // keeps the earlier entries visible.
            if (dataList.size() == 0) {
                null_pager.setVisibility(View.VISIBLE);
            } else {
                null_pager.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
        // Both positions are checked, first against dataList and then against the group's
        // children, so a click that falls outside the current data opens nothing.
        if (groupPosition >= 0 && childPosition >= 0 && groupPosition < dataList.size()) {
            CATEGORY p = dataList.get(groupPosition);

            if (childPosition < p.children.size()) {
                CATEGORY c = p.children.get(childPosition);
                Intent intent = new Intent(getActivity(), GoodsListActivity.class);

                FILTER filter = new FILTER();
                // The child's numeric id goes in as a string. The receiving activity gets the
                // filter as a JSON string in "filter" and the child's name as "title".
                filter.category_id = String.valueOf(c.id);
                intent.putExtra("title", c.name);
                try {
                    intent.putExtra("filter", filter.toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        }

        // Returning false reports the click to the ExpandableListView as not consumed.
        return false;
    }
}
