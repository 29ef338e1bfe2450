/*
 * Shows a list of goods for the FILTER passed in the launching intent, and lets the user sort it,
 * narrow it through a filter popup, share it and follow a brand. The single filter field is shared
 * state: onCreate fills it from the intent, OnSelect and the popup result listeners change it, and
 * onRefresh and onLoadMore send it again. Every request goes through GoodsListModel, which answers
 * in OnMessageResponse. That method tells search results apart from brand follow and detail
 * replies by the URL suffix. After a login, an EventBus event triggers a refetch of the brand's
 * followed state.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodListActivityAdapter;
import com.cyveto.yjs.component.GoodsListToolBar;
import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.GoodsListFilterPop;
import com.cyveto.yjs.dialog.GoodsListFilterPop3;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.GoodsListModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends  BaseActivity implements
        BusinessResponse, XListView.IXListViewListener, GoodsListToolBar.OnSelectListener, View.OnClickListener{

    public static final String CATEGORY_ID = "category_id";
    public static final String ISBRANDS = "isbrands";
    public static final String FILTER_2 = "filter";
    public static final String TITLE = "title";
    public static final String SHARE_IMG = "share_img";
    public static final String LIST_HEAD_RES = "list_head_res";
    public static final String TOOLBAR_HIDE = "toolbar_hide";
    public static final String KEYWORD = "keyword";
    public static final String ISBRANDS_COLLECT = "brands_collect";
    public static final String REQUEST_URL = "request_url";
    public static final String END_DATE = "end_date";
    public static final String ADVANCE_SEARCH = "advance_search";
    private MainToolBar mainToolBar;
    private GoodsListToolBar goodslist_toolbar;
    private GoodListActivityAdapter listAdapter;
    private XListView listview;
    private GoodsListModel dataModel;
    private View null_pager;
    private FILTER filter;
    private ImageView top_view_right_iv2;
    private String title;
    private SharedPreferences shared;
    private boolean isBrandsCollect;
    private int filterType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.goodslist_activity);
        super.onCreate(savedInstanceState);
        dataModel = new GoodsListModel(this);
        // The adapter is given the model's list object, so after a search response
        // OnMessageResponse calls notifyDataSetChanged instead of passing in new data.
        listAdapter = new GoodListActivityAdapter(this, dataModel.simplegoodsList);
        // This default empty FILTER stays in place when the intent has no filter extra or the
        // extra cannot be parsed.
        filter = new FILTER();
        listview = (XListView) findViewById(R.id.listview);
        null_pager = findViewById(R.id.null_pager);
        top_view_right_iv2 = (ImageView) findViewById(R.id.top_view_right_iv2);
        goodslist_toolbar = (GoodsListToolBar) findViewById(R.id.goodslist_toolbar);
        {
            // Any parse failure is swallowed here, which leaves the default FILTER from above.
            try {
                String filterStr = getIntent().getStringExtra(FILTER_2);
                if(filterStr != null) {
                    filter = FILTER.fromJson(new JSONObject(filterStr));
                }
            }catch (Exception e) {

            }

            title = getIntent().getStringExtra(TITLE);
            // This is only the starting follow state; the ZHUANCHANG_DETAIL reply replaces it in
            // OnMessageResponse.
            isBrandsCollect = getIntent().getBooleanExtra(GoodsListActivity.ISBRANDS_COLLECT, false);
            // A brand's special list shows its follow icon (onClick), in the state the server holds.
            if (!Util.isNullOrEmptyString(filter.brand_id)) {
                top_view_right_iv2.setVisibility(View.VISIBLE);
                top_view_right_iv2.setImageResource(isBrandsCollect ? R.drawable.collect_p : R.drawable.collect_n);
                dataModel.fetchZhuanchang(filter.brand_id);
            }

        }
        {
            // Load-more starts off and is switched on only when a search reply reports more pages.
            listview.setPullLoadEnable(false);
            listview.setPullRefreshEnable(true);
            // The id 0 comes back to onRefresh and onLoadMore, and both of them ignore it.
            listview.setXListViewListener(this, 0);
            listview.setRefreshTime();
            listview.setAdapter(listAdapter);
        }
        {
            dataModel.addResponseListener(this);
            goodslist_toolbar.setOnSelectListener(this);
            if(getIntent().getBooleanExtra(TOOLBAR_HIDE, false)) {
                goodslist_toolbar.setVisibility(View.GONE);
            }
        }
        {
            findViewById(R.id.top_view_back).setOnClickListener(this);
            ((TextView)findViewById(R.id.top_view_text)).setText(title);
            // The default of 0 means no header; only a positive layout id is inflated and added.
            int headRes = getIntent().getIntExtra(LIST_HEAD_RES, 0);
            if(headRes > 0) {
                View headView = LayoutInflater.from(this).inflate(headRes, null);
                listview.addHeaderView(headView);
            }
        }
        {
            mainToolBar = (MainToolBar) findViewById(R.id.main_toolbar);
            mainToolBar.setVisibility(View.VISIBLE);
            // filterType is 2 when neither a brand nor a category id is set (for example a keyword
            // search), and 1 otherwise; it decides which popup OnSelect index 3 opens. Example:
            // brand_id "12" and category_id "" gives 1.
            filterType = Util.isNullOrEmptyString(filter.brand_id) &&
                    Util.isNullOrEmptyString(filter.category_id) ? 2 : 1;
            // With the toolbar visible, its first tab is selected here. The direct fetch runs only
            // when the toolbar is hidden, and then it uses the filter as parsed, with no sort_by
            // set by OnSelect.
            if(goodslist_toolbar.getVisibility() == View.VISIBLE) {
                goodslist_toolbar.select(0);
            }else {
                dataModel.fetchPreSearch(filter);
            }
        }
        // Registration comes last and is undone in onDestroy; it lets onEvent receive posted
        // objects.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart count is refreshed on every resume and skipped while no cart instance exists.
        if(ShoppingCartModel.getInstance() != null) {
            mainToolBar.setShopCarNum(ShoppingCartModel.getInstance().goods_num);
        }
    }

    public void onEvent(Object o) {
        // The login screen posts its result as an Event; what 1 is a successful login. The
        // collected state is refetched only while the collect icon is shown.
        if(o instanceof Event && ((Event) o).fromClass == LoginActivity.class && ((Event) o).what == 1) {
            if(top_view_right_iv2.getVisibility() == View.VISIBLE)
                dataModel.fetchZhuanchang(filter.brand_id);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_view_right_iv:
                // The share image extra is optional; when it is absent, logourl is left as Share
                // set it.
                String img = getIntent().getStringExtra(SHARE_IMG);
                Share share = new Share(this);
                if (img != null)
                {
                    share.logourl = img;
                }
                // Lists of type "new" return here without opening the share dialog.
                if("new".equals(filter.type))
                    return;
                if("promote".equals(filter.type)) {
                    share.url = String.format(Config.SHARE_URL_PROMOTE,
                            filter.brand_id, SESSION.getInstance().uid);
                    share.show();
                    return;
                }
                // The share URL comes from the first non-empty value in this order: keywords, then
                // category, then brand, then a generic list URL.
                if(filter.keywords != null && filter.keywords.length() > 0) {
                    String keyword = "";
                    // The keyword is URL-encoded as UTF-8; if the encoding exception is thrown, an
                    // empty keyword goes into the URL.
                    try {
                        keyword = URLEncoder.encode(filter.keywords, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    share.url = String.format(Config.SHARE_URL_SEARCH,
                            keyword, SESSION.getInstance().uid);
                } else if (filter.category_id != null && filter.category_id.length() > 0) {
                    share.url = String.format(Config.SHARE_URL_CATEGORY,
                            filter.category_id, SESSION.getInstance().uid);
                } else if (filter.brand_id != null && filter.brand_id.length() > 0) {
                    share.url = String.format(Config.SHARE_URL_NEW,
                            filter.brand_id, SESSION.getInstance().uid);
                    share.content = String.format("%s，让定制更简单，猛戳抢购！", title);
                } else {
                    share.url = String.format(Config.SHARE_URL_GOODSLIST, SESSION.getInstance().uid);
                    share.content = "最IN服饰定制商城，确保正品！快来犒劳自己、赠送好友吧！";
                }
                share.show();
                break;
            case R.id.top_view_right_iv2:
                // Login is judged by the uid stored in the "userInfo" preferences. A missing or
                // empty uid opens the login screen, and onEvent refetches the follow state once
                // the login succeeds.
                shared = getSharedPreferences("userInfo", MODE_PRIVATE);
                if (shared.getString("uid", "").equals("")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    this.startActivity(intent);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

                    ToastView toast = new ToastView(this,R.string.no_login);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {
                    // This asks for the opposite of the current state. The flag and icon change
                    // only when the ZHUANCHANG_ADD or ZHUANCHANG_DEL reply arrives.
                    dataModel.zhuanchangCollect(!isBrandsCollect, filter.brand_id, null);
                }
                break;
        }
    }

    @Override
    public void onRefresh(int id)
    {
        // A refresh sends the current filter again, including the sort and any choices made in a
        // popup.
        dataModel.fetchPreSearch(filter);
    }

    @Override
    public void onLoadMore(int id)
    {
        dataModel.fetchPreSearchMore(filter);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // One model serves both search and brand requests, so each reply is routed by the ending
        // of its URL.
        if (url.endsWith(ProtocolConst.SEARCH))
        {
            // Both stop calls run because the same search reply ends either a pull-to-refresh or a
            // load-more.
            listview.stopRefresh();
            listview.stopLoadMore();
            listview.setRefreshTime();
            // For endorsement lists the discount price is blanked on every item before the adapter
            // redraws.
            if("endorsement".equals(filter.type)) {
                for (SIMPLEGOODS goods : dataModel.simplegoodsList) {
                    goods.cuxiao_zhekou_price = "";
                }
            }
            listAdapter.notifyDataSetChanged();
            // A more value of 0 turns pull-to-load off; any other value turns it on.
            PAGINATED p = PAGINATED.fromJson(jo.optJSONObject("paginated"));
            if(p.more == 0)
                listview.setPullLoadEnable(false);
            else
                listview.setPullLoadEnable(true);
            // An empty result swaps the list for the empty-state view, and a non-empty result
            // swaps them back.
            if(dataModel.simplegoodsList.size() == 0) {
                null_pager.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            } else {
                null_pager.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }
        } else  if (url.endsWith(ProtocolConst.ZHUANCHANG_ADD)) {
            isBrandsCollect = true;
            top_view_right_iv2.setImageResource(R.drawable.collect_p);
        } else  if (url.endsWith(ProtocolConst.ZHUANCHANG_DEL)) {
            isBrandsCollect = false;
            top_view_right_iv2.setImageResource(R.drawable.collect_n);
        } else if(url.endsWith(ProtocolConst.ZHUANCHANG_DETAIL)){
            // The detail reply is ignored when the model holds no zhuanchang; a collected value of
            // 1 means followed, and any other value means not followed.
            if(dataModel.zhuanchang != null) {
                isBrandsCollect = dataModel.zhuanchang.collected == 1;
                top_view_right_iv2.setImageResource(isBrandsCollect ? R.drawable.collect_p : R.drawable.collect_n);
            }
        }
    }

    @Override
    public void OnSelect(int index, boolean status) {
        switch (index) {
            case 0:
                //status:true 正序，false 逆序
                filter.sort_by = status ? GoodsListModel.HOT_ASC : GoodsListModel.HOT_DESC;
                break;
            case 1:
                filter.sort_by = status ? GoodsListModel.SALESNUM_ASC : GoodsListModel.SALESNUM_DESC;
                break;
            case 2:
                filter.sort_by = status ? GoodsListModel.PRICE_ASC : GoodsListModel.PRICE_DESC;
                break;
            case 3:
                if(filterType == 1) {
                    // The third argument is true when the isbrands extra is present or filter.type
                    // is non-empty, which is the same rule GoodsListFilterActivity uses for
                    // isBrands.
                    GoodsListFilterPop goodsListFilterPop = new GoodsListFilterPop(this, filter
                            , (getIntent().getStringExtra(ISBRANDS) != null) ||
                            (filter.type != null && filter.type.length() > 0))
                    {
                        @Override
                        public void onDismiss() {
                            // Closing the popup in any way resets the toolbar's filter tab.
                            goodslist_toolbar.resetFilter();
                            super.onDismiss();
                        }
                    };
                    goodsListFilterPop.setOnResultListener(new GoodsListFilterPop.OnResultListener() {
                        @Override
                        public void onResult(int id, FILTER filter) {
                            // Only category, brand and attributes are copied from the popup's
                            // result, so the current sort_by and keywords stay as they were.
                            GoodsListActivity.this.filter.category_id = filter.category_id;
                            GoodsListActivity.this.filter.brand_id = filter.brand_id;
                            GoodsListActivity.this.filter.attribute = filter.attribute;
                            dataModel.fetchPreSearch(GoodsListActivity.this.filter);
                        }
                    });
                    goodsListFilterPop.show(goodslist_toolbar);
                } else {
                    // Unlike the type-1 popup, which is built anew each time, this popup is
                    // created once and reused, so status is passed only on the first open.
                    if(goodsListFilterPop == null) {
                        goodsListFilterPop = new GoodsListFilterPop3(this, filter, status) {
                            @Override
                            public void onDismiss() {
                                goodslist_toolbar.resetFilter();
                                super.onDismiss();
                            }
                        };
                        goodsListFilterPop.setOnResultListener(new GoodsListFilterPop3.OnResultListener() {
                            @Override
                            public void onResult(int id, FILTER filter) {
                                // Only attributes, category id and name and attr_str are copied;
                                // brand_id is kept.
                                GoodsListActivity.this.filter.attribute = filter.attribute;
                                GoodsListActivity.this.filter.category_id = filter.category_id;
                                GoodsListActivity.this.filter.category_name = filter.category_name;
                                GoodsListActivity.this.filter.attr_str = filter.attr_str;
                                dataModel.fetchPreSearch(GoodsListActivity.this.filter);
                            }
                        });
                    }
                    goodsListFilterPop.show(goodslist_toolbar);
                }
                return;
        }
        dataModel.fetchPreSearch(filter);
    }

    /**
     * Created lazily by OnSelect index 3 and kept for the life of the activity.
     */
    GoodsListFilterPop3 goodsListFilterPop;
}
