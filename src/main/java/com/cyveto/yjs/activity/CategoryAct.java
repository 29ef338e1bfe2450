/*
 * Loads the category tree from ProtocolConst.CATEGORY and shows it in an ExpandableListView.
 * Tapping a child opens GoodsListActivity, filtered by that child's id. Model.fetch returns a
 * sequence number for each request. The reply handler compares that number with the last refresh
 * and load-more sequences to decide whether to replace the list, append to it or discard the
 * reply. dataList is the same list the adapter holds, so it is changed in place and then the
 * adapter is notified.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.CategoryAdapter;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.CATEGORY;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类列表
 * 
 */
public class CategoryAct extends BaseActivity implements BusinessResponse, ExpandableListView.OnChildClickListener
{
    private Model model;

    /**
     * 列表数据
     */
    private ArrayList<CATEGORY> dataList = new ArrayList<CATEGORY>();

    /**
     * 无数据的view
     */
    private View null_pager;

    /**
     * 列表对应的adapter
     */
    private CategoryAdapter adapter;

    /**
     * 列表
     */
    private ExpandableListView listview;
    /**
     * 列表,加载更多前的请求sequence
     */
    private int requestSequence;
    /**
     * 列表,加载更多后的请求sequence
     */
    private int requestMoreSequence;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.category);

        super.onCreate(savedInstanceState);

        listview = (ExpandableListView)findViewById(R.id.listview);

        null_pager = findViewById(R.id.null_pager);

        model = new Model(this);

        adapter = new CategoryAdapter(this, dataList);

        setTopTitle("所有分类");

        model.addResponseListener(this);

        listview.setAdapter(adapter);
        listview.setOnChildClickListener(this);

        // The first load goes through the refresh path, so its reply clears dataList before
        // filling it; the id argument is not used.
        onRefresh(0);
    }

    public void onRefresh(int id)
    {
        // Only a reply carrying this latest sequence clears the list, so a reply to an earlier
        // refresh cannot wipe newer data.
        requestSequence = model.fetch(false, ProtocolConst.CATEGORY, model.getFetchPaginationParams(null));
    }

    public void onLoadMore(int id)
    {
        // The current dataList is handed to the model to build the next-page parameters, and the
        // stored sequence marks the reply as one to append.
        requestMoreSequence = model.fetch(false, ProtocolConst.CATEGORY, model.getFetchMoreParams(null, dataList));
    }

    /**
     * 返回数据
     * 
     * @param url
     * @param jo
     * @param status
     * @throws JSONException
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
    {
        STATUS responseStatus = model.parseSTATUS(jo);
        // Replies that are not successful are ignored and leave the list as it was.
        if (responseStatus.succeed == 1)
        {
            JSONArray data = jo.optJSONArray("data");

            // Example: refresh sent as sequence 5 and load-more as 6. A reply tagged 5 clears and
            // refills, one tagged 6 is appended, and one tagged 4 from an older request is
            // discarded.
            if (status.getSequence() == requestSequence)
            {
                dataList.clear();
            }
            else if (status.getSequence() == requestMoreSequence)
            {
            }
            else
            {
                return;
            }
            for (int i = 0; i < data.length(); i++)
            {
                JSONObject object = data.optJSONObject(i);
                CATEGORY p = CATEGORY.fromJson(object);
                dataList.add(p);
            }
            // The empty-state view is shown whenever the list is empty after an accepted reply.
            if (dataList.size() == 0)
            {
                null_pager.setVisibility(View.VISIBLE);
            }
            else
            {
                null_pager.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 子条目的点击事件
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // Positions outside dataList or outside the group's children are ignored.
        if (groupPosition >= 0 && childPosition >= 0 && groupPosition < dataList.size())
        {
            CATEGORY p = dataList.get(groupPosition);
            if (childPosition < p.children.size())
            {
                CATEGORY c = p.children.get(childPosition);
                Intent intent = new Intent(this, GoodsListActivity.class);
                FILTER filter = new FILTER();
                // The filter carries only the child's category id, as a string.
                filter.category_id = String.valueOf(c.id);

                intent.putExtra("title", c.name);
                try
                {
                    // The filter travels as a JSON string. If serialising fails, the stack trace
                    // is printed and the goods list still opens without a filter extra.
                    intent.putExtra("filter", filter.toJson().toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        }
        // Returns false, so the click is reported as not consumed to the ExpandableListView.
        return false;
    }
}
