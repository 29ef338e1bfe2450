/*
 * Shows a list of goods from the SEARCH endpoint, narrowed by a FILTER that may arrive in the
 * launching intent. A toolbar pick either changes filter.sort_by or opens a filter popup, and both
 * paths end in onRefresh. onRefresh puts the filter into a "json" parameter and asks Model for the
 * first page, while onLoadMore asks for the next page. OnMessageResponse compares each reply's
 * sequence with the two stored request sequences to decide whether to replace dataList, append to
 * it or drop the reply. Tapping a row opens GoodDetailActivity for that row's goods_id.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodsListPromoteAdapter;
import com.cyveto.yjs.component.GoodsListToolBar;
import com.cyveto.yjs.dialog.GoodsListFilterPop3;
import com.cyveto.yjs.model.GoodsListModel;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销商品列表
 *
 */
public class GoodsListPromoteAct extends BaseActivity implements GoodsListToolBar.OnSelectListener, BusinessResponse, View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    public static final String TITLE = "title";
    public static final String FILTER = "filter";
    GoodsListFilterPop3 goodsListFilterPop;
    private GoodsListToolBar goodslist_toolbar;
    private XListView listview;
    /**
     * The adapter is given this same list object, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<SIMPLEGOODS> dataList = new ArrayList<SIMPLEGOODS>();
    private Model model;
    /**
     * Sequence returned by the latest refresh fetch; a reply carrying it replaces the whole list.
     */
    private int requestSequence;
    /**
     * Sequence returned by the latest load-more fetch; a reply carrying it is appended to the
     * list.
     */
    private int requestMoreSequence;
    private GoodsListPromoteAdapter listAdapter;
    /**
     * Starts empty and is replaced by the intent extra when one is given; the toolbar and the
     * popup then change its fields in place, so every later request sends the current choices.
     */
    private FILTER filter = new FILTER();
    private View null_pager;
    
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.goodslist_activity);
        super.onCreate(savedInstanceState);

        listview = (XListView) findViewById(R.id.listview);
        null_pager = findViewById(R.id.null_pager);
        goodslist_toolbar = (GoodsListToolBar) findViewById(R.id.goodslist_toolbar);
        
        model = new Model(this);
		listAdapter = new GoodsListPromoteAdapter(this, dataList);
        
        // The extra is adopted only when it really is a FILTER; anything else leaves the empty
        // default in place.
        Serializable f = getIntent().getSerializableExtra(FILTER);
        if (f != null && f instanceof FILTER)
        {
        	filter = (FILTER) f;
        }
		setTopTitle(getIntent().getStringExtra(TITLE));
    	
        View top_view_right_iv = findViewById(R.id.top_view_right_iv);
        top_view_right_iv.setOnClickListener(this);
        
        View main_toolbar = findViewById(R.id.main_toolbar);
        main_toolbar.setVisibility(View.VISIBLE);
        
        // Load-more stays off until a reply reports that more pages exist.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        // The list is registered with id 0, so a pull-to-refresh reaches onRefresh with 0, whereas
        // toolbar actions pass 100.
        listview.setXListViewListener(this, 0);
        listview.setRefreshTime();
        listview.setAdapter(listAdapter);
        listview.setOnItemClickListener(this);

        goodslist_toolbar.setOnSelectListener(this);
        goodslist_toolbar.select(0);
       
        model.addResponseListener(this);
    }
    
    @Override
    public void onClick(View v) {
    }
    
	@Override
	public void OnSelect(int index, boolean isUp) {
		// Indexes 0 to 2 choose the sort key (popularity, sales, price), and isUp picks its ASC or
		// DESC constant; for example index 2 with isUp true sets PRICE_ASC and refetches.
		switch (index) {
		case 0: // 人气
			filter.sort_by = isUp ? GoodsListModel.HOT_ASC : GoodsListModel.HOT_DESC;
			
			// An id of 100 makes the first argument of model.fetch true inside onRefresh.
			onRefresh(100);
			break;
		case 1: // 销量
			filter.sort_by = isUp ? GoodsListModel.SALESNUM_ASC : GoodsListModel.SALESNUM_DESC;
			onRefresh(100);
			break;
		case 2: // 价格
			filter.sort_by = isUp ? GoodsListModel.PRICE_ASC : GoodsListModel.PRICE_DESC;
			onRefresh(100);
			break;
		case 3: // 筛选
			// The popup is built once and then reused, so later openings keep the isUp value and
			// the filter reference from the first creation.
			if (goodsListFilterPop==null)
			{
				goodsListFilterPop = new GoodsListFilterPop3(this, filter, isUp) {
					@Override
					public void onDismiss() {
						goodslist_toolbar.resetFilter();
						
						super.onDismiss();
					}
				};
				goodsListFilterPop.setOnResultListener(new GoodsListFilterPop3.OnResultListener() {
					
					@Override
					public void onResult(int operate, FILTER f) {
						// Only the attribute and category fields are copied from the popup's
						// result, so the sort order chosen on the toolbar survives a filter
						// change.
						filter.attribute = f.attribute;
						filter.category_id = f.category_id;
						filter.category_name = f.category_name;
						filter.attr_str = f.attr_str;
						onRefresh(100);
					}
				});
			}
			goodsListFilterPop.show(goodslist_toolbar);
			break;
		}
	}

    @Override
    public void onRefresh(int id) {
    	// If building the JSON throws, the request still goes out, just without the "json"
    	// parameter.
    	Map<String, String> params_ = new HashMap<String, String>();
    	
    	try {
			JSONObject requestJsonObject = new JSONObject();
			
			requestJsonObject.put("filter", filter.toJson());
			
			params_.put("json", requestJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	
    	// The model returns the map with the first-page paging fields added, and that map replaces
    	// the local one.
    	params_ = model.getFetchPaginationParams(params_);

        requestSequence = model.fetch(100 == id, ProtocolConst.SEARCH, params_);
    }

    @Override
    public void onLoadMore(int id) {
    	Map<String, String> params_ = new HashMap<String, String>();
    	
    	try {
			JSONObject requestJsonObject = new JSONObject();
			
			requestJsonObject.put("filter", filter.toJson());
			
			params_.put("json", requestJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	
    	// The model is handed dataList, the items loaded so far, to build the paging fields for
    	// the next page.
    	params_ = model.getFetchMoreParams(params_, dataList);
    	
        requestMoreSequence = model.fetch(false, ProtocolConst.SEARCH, params_);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        STATUS st = model.parseSTATUS(jo);
        // Replies without succeed == 1 are ignored here, and the list indicators are left
        // untouched.
        if (st.succeed == 1) {
        	listview.stopRefresh();
            listview.stopLoadMore();
            listview.setRefreshTime();

        	JSONArray data = jo.optJSONArray("data");

            // Example: if a refresh returned sequence 5 and the reply carries 5, the list is
            // cleared and then refilled. A reply matching the load-more sequence is appended. A
            // reply matching neither, such as one from a superseded request, is dropped.
            if (status.getSequence() == requestSequence)
            {
                dataList.clear();
            }
            else if (status.getSequence() == requestMoreSequence)
            {
            }
            else
            {
            	return ;
            }

            for (int i = 0; i < data.length(); ++i)
            {
                JSONObject o = data.optJSONObject(i);

                SIMPLEGOODS goods = SIMPLEGOODS.fromJson(o);

            	dataList.add(goods);
            }

            PAGINATED pagin = model.parsePAGINATED(jo);

            // A "more" value of 0 in the paginated block turns pull-to-load off; any other value
            // turns it on.
            if (pagin.more == 0) {
                listview.setPullLoadEnable(false);
            }
            else
            {
                listview.setPullLoadEnable(true);
            }
            
            if (dataList.size() == 0) {
                null_pager.setVisibility(View.VISIBLE);
            } else {
                null_pager.setVisibility(View.GONE);
            }

            listAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// XListView's own header occupies position 0, so position 1 maps to dataList item 0. The
		// bounds check skips the header and any row past the data.
		int pos = position - 1;
		if (pos >= 0 && pos < dataList.size())
		{
			Intent intent = new Intent(this, GoodDetailActivity.class);
			intent.putExtra("good_id", dataList.get(pos).goods_id);
			startActivity(intent);			
		}
	}
}
