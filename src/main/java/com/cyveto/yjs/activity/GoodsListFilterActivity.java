/*
 * A two-pane picker that returns an updated FILTER to its caller. The left list shows attribute
 * groups from GoodsListFilterModel, and the right list shows the values of the selected group's
 * first attribute. The incoming filter is parsed, the groups are fetched, and when the reply
 * arrives the groups and value already in the filter are preselected. Tapping a value writes it
 * into the filter and finishes with result code 1 and the filter as JSON. isBrands decides whether
 * a group id is stored as category_id or as brand_id.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodsListFilterChildAdapter;
import com.cyveto.yjs.adapter.GoodsListFilterParentAdapter;
import com.cyveto.yjs.model.GoodsListFilterModel;
import com.cyveto.yjs.protocol.ATTRIBUTE_GROUP;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.FILTERATTRIBUTE;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListFilterActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, BusinessResponse {
    private TextView title;
    private View back;

    private ListView listview_p;
    private ListView listview_c;
    private GoodsListFilterParentAdapter parentAdapter;
    private GoodsListFilterChildAdapter childAdapter;
    private GoodsListFilterModel goodsListFilterModel;
    private boolean isBrands;
    /**
     * The group id taken from the incoming filter; a stored value is highlighted again only when
     * this group is selected.
     */
    private String parentInitId;


    private FILTER filter = new FILTER();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.goods_list_filter);
        super.onCreate(savedInstanceState);
        title = (TextView) findViewById(R.id.top_view_text);
        back = findViewById(R.id.top_view_back);
        listview_p = (ListView) findViewById(R.id.listview_p);
        listview_c = (ListView) findViewById(R.id.listview_c);

        goodsListFilterModel = new GoodsListFilterModel(this);
        parentAdapter = new GoodsListFilterParentAdapter(this, goodsListFilterModel.attributeList);
        // The child adapter starts without data; parentAdapterSelect fills it.
        childAdapter = new GoodsListFilterChildAdapter(this, null);

        {//获取数据
            String filter_string = getIntent().getStringExtra("filter");
            if (filter_string != null) {
                try {
                    JSONObject filterJSONObject = new JSONObject(filter_string);
                    // If parsing fails, the field keeps its default empty FILTER.
                    filter = FILTER.fromJson(filterJSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // isBrands is true when the isbrands extra is present, and otherwise when filter.type
            // is non-empty.
            if (getIntent().getStringExtra("isbrands") != null) {
                isBrands = true;
            } else {
                isBrands = filter.type != null && filter.type.length() > 0;
            }
        }
        {
            title.setText(R.string.filter);
            back.setOnClickListener(this);
            goodsListFilterModel.addResponseListener(this);
            listview_p.setAdapter(parentAdapter);
            listview_c.setAdapter(childAdapter);
            listview_p.setOnItemClickListener(this);
            listview_c.setOnItemClickListener(this);
        }
        {
            // The groups arrive in OnMessageResponse, which runs initData.
            goodsListFilterModel.fetchAttribute(isBrands, filter);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;

        }

    }

    /**
     * Preselects a group. Example: with isBrands true and category_id "5", the group whose
     * group_id is 5 is selected; with an empty id, the first group is selected. A non-empty id
     * that matches no group leaves nothing selected.
     */
    private void initData() {
        if (goodsListFilterModel.attributeList.size() > 0) {
            if (isBrands) {
                if (filter.category_id != null && filter.category_id.length() > 0) {
                    parentInitId = filter.category_id;
                    parentAdapterSelect(goodsListFilterModel.attributeList, filter.category_id);
                } else {
                    parentAdapterSelect(goodsListFilterModel.attributeList.get(0));
                }
            } else {
                if (filter.brand_id != null && filter.brand_id.length() > 0) {
                    parentInitId = filter.brand_id;
                    parentAdapterSelect(goodsListFilterModel.attributeList, filter.brand_id);
                } else {
                    parentAdapterSelect(goodsListFilterModel.attributeList.get(0));
                }
            }
            // The stored value is reselected only if the current child list contains it.
            if (filter.attribute.size() > 0) {
                String attr_value = filter.attribute.get(0).attr_value;
                if (attr_value != null && attr_value.length() > 0)
                    childAdapterSelect(childAdapter.dataList, attr_value);
            }
        }
    }

    private void parentAdapterSelect(List<ATTRIBUTE_GROUP> list, String id) {
        for (ATTRIBUTE_GROUP attr_ : list) {
            // group_id is turned into a string so it can be compared with the filter's string id.
            if (id.equals(attr_.group_id + "")) {
                parentAdapterSelect(attr_);
                break;
            }
        }
    }

    /**
     * Only a group's first attribute is used. Entry 0 of filter.attribute is created, or reused
     * and given the new attr_id.
     */
    private void parentAdapterSelect(ATTRIBUTE_GROUP item) {
        parentAdapter.selectItem(item.group_id);
        if (item.group_attr_list.size() > 0) {
            childAdapter.dataList = item.group_attr_list.get(0).attr_values;
            FILTERATTRIBUTE attribute;
            if (filter.attribute.size() == 0) {
                attribute = new FILTERATTRIBUTE();
                attribute.attr_id = item.group_attr_list.get(0).attr_id;
                filter.attribute.add(attribute);
            } else {
                attribute = filter.attribute.get(0);
                attribute.attr_id = item.group_attr_list.get(0).attr_id;
            }
            String selected = null;
            if ((item.group_id + "").equals(parentInitId)) {
                String attr_value = filter.attribute.get(0).attr_value;
                if (attr_value != null && attr_value.length() > 0)
                    selected = attr_value;
            }
            childAdapter.selectItem(selected);
        } else {
            childAdapter.dataList = null;
            childAdapter.selectItem(null);
        }
        // The group id goes into category_id for brand-style lists and into brand_id otherwise.
        if (isBrands) {
            filter.category_id = item.group_id + "";
        } else {
            filter.brand_id = item.group_id + "";
        }
    }

    /**
     * A null list means the selected group, if any, has no attributes.
     */
    private void childAdapterSelect(List<String> list, String id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i);
                if (id.equals(item)) {
                    childAdapterSelect(item);
                    return;
                }
            }
        }
    }

    /**
     * attr_value is written only when the filter already has an attribute entry.
     */
    private void childAdapterSelect(String item) {
        childAdapter.selectItem(item);
        if (filter.attribute.size() > 0)
            filter.attribute.get(0).attr_value = item;
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Every reply, whatever its URL, reruns the preselection and redraws the group list.
        initData();
        parentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.listview_p:
                ATTRIBUTE_GROUP item = (ATTRIBUTE_GROUP) parentAdapter.dataList.get(i);
                parentAdapterSelect(item);
                break;
            case R.id.listview_c:
                // Choosing a value ends the picker straight away.
                String item_c = (String) childAdapter.dataList.get(i);
                childAdapterSelect(item_c);
                Intent intent = new Intent();
                try {
                    intent.putExtra("filter", filter.toJson().toString());
                    // Result code 1 carries the filter JSON; if toJson throws, the activity
                    // finishes without setting a result.
                    setResult(1, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
                break;
        }
    }
}
