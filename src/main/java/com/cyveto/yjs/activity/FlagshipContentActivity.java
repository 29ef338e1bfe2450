/*
 * Shows one brand's flagship page as three tabs (brand introduction, brand photo window, all
 * goods), each a fragment swapped into the same container. The tab listener records the chosen tab
 * index as the tag of the top-right image, so that one button means different things per tab. On
 * the goods tab it opens GoodsListFilterActivity with a copy of the current filter. The result
 * comes back through request code 1, its category, brand and attribute are merged into the goods
 * fragment's filter, and the list is refetched. On other tabs the button opens a web page for the
 * brand, and it is shown only when a bbsurl extra is present.
 */
package com.cyveto.yjs.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.TabButtons;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.fragment.BrandsIntroduceFragment;
import com.cyveto.yjs.fragment.BrandsPhotoFragment;
import com.cyveto.yjs.fragment.GoodsListFragment;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagshipContentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Brand id from the launching intent; it goes into each fragment's arguments and is formatted
     * into the web page URL.
     */
    private String id;
    /**
     * Only tested for emptiness to decide whether the button is shown on non-goods tabs; its value
     * is never opened.
     */
    private String bbsurl;

    private TabButtons buttons;
    private ImageView top_view_right_iv;

    /**
     * Each fragment is created on its tab's first selection and reused on later switches.
     */
    private BrandsIntroduceFragment brandsIntroduceFragment;
    private BrandsPhotoFragment brandsPhotoFragment;
    private GoodsListFragment goodsListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.flagship_content);
        super.onCreate(savedInstanceState);

        // 頂部tab按钮
        buttons = (TabButtons) findViewById(R.id.tab_buttons);
        top_view_right_iv = (ImageView) findViewById(R.id.top_view_right_iv);

        id = getIntent().getStringExtra("id");
        bbsurl = getIntent().getStringExtra("bbsurl");

        ((TextView) findViewById(R.id.top_view_text)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.top_view_back).setOnClickListener(this);

        top_view_right_iv.setImageResource(R.drawable.filter);
        top_view_right_iv.setOnClickListener(this);

        buttons.addButton("品牌介绍");
        buttons.addButton("品牌橱窗");
        buttons.addButton("全部商品");

        buttons.setOnItemClickListener(new TabOnSelectListener());

        buttons.selectTab(0);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:// 返回
                finish();
                break;
            case R.id.top_view_right_iv:
                // The tag holds the last selected tab index (0, 1 or 2) and is set by
                // TabOnSelectListener, so a tab must have gone through that listener before this
                // button is tapped.
                int position = (Integer) v.getTag();
                if (2 == position) {
                    Intent it = new Intent(this, GoodsListFilterActivity.class);
                    try {
                        // Round-trips the fragment's filter through JSON so the filter screen
                        // receives a serialized copy; if serialization throws, the intent is still
                        // started without these extras.
                        it.putExtra("filter", FILTER.fromJson(goodsListFragment.filter.toJson()).toJson().toString());
                        it.putExtra("isbrands", "isbrands");
                    } catch (JSONException e) {
                    }
                    // Request code 1 is the one onActivityResult handles.
                    startActivityForResult(it, 1);
                } else {
                    Intent intent = new Intent(FlagshipContentActivity.this, WebViewActivity.class);
                    // The page address is Config.URL_BBS_FLAGSHIP formatted with the brand id.
                    intent.putExtra("weburl", String.format(Config.URL_BBS_FLAGSHIP, id));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only result code 1 with data applies a filter; any other result leaves the
                // current filter untouched.
                if (resultCode == 1 && data != null) {
                    String filter_string = data.getStringExtra("filter");
                    if (filter_string != null) {
                        JSONObject filterJSONObject = null;
                        try {
                            filterJSONObject = new JSONObject(filter_string);
                            FILTER filter = FILTER.fromJson(filterJSONObject);
                            // Only these three fields are copied, so goodbrand_id set when the
                            // goods tab opened keeps the list scoped to this brand.
                            goodsListFragment.filter.category_id = filter.category_id;
                            goodsListFragment.filter.brand_id = filter.brand_id;
                            goodsListFragment.filter.attribute = filter.attribute;
                            goodsListFragment.fetchData(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 类描述：具体下标按钮的点击事件
     */
    private class TabOnSelectListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the tab position, in the order the buttons were added in onCreate.
            switch (arg2) {
                case 0: //品牌介绍
                    if (brandsIntroduceFragment == null) {
                        brandsIntroduceFragment = new BrandsIntroduceFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);

                    brandsIntroduceFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, brandsIntroduceFragment);
                    transaction.commit();
                    break;
                case 1: //品牌橱窗
                    if (brandsPhotoFragment == null) {
                        brandsPhotoFragment = new BrandsPhotoFragment();
                    }
                    bundle = new Bundle();
                    bundle.putString("id", id);

                    brandsPhotoFragment.setArguments(bundle);
                    fragmentManager = getFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, brandsPhotoFragment);
                    transaction.commit();
                    break;
                case 2: //全部商品
                    if (goodsListFragment == null) {
                        goodsListFragment = new GoodsListFragment();
                    }
                    bundle = new Bundle();
                    // A fresh filter carrying only goodbrand_id is built on every selection of
                    // this tab and handed over as a JSON string under "filter"; if toJson throws,
                    // the bundle goes without it.
                    FILTER filter = new FILTER();
                    filter.goodbrand_id = id;

                    try {
                        bundle.putString("filter", filter.toJson().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    goodsListFragment.setArguments(bundle);
                    fragmentManager = getFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, goodsListFragment);
                    transaction.commit();
                    // The fetch is requested right after committing the transaction.
                    goodsListFragment.fetchData();
                    break;
            }

            //右上角的按钮：筛选或bbs
            top_view_right_iv.setTag(arg2);

            // Goods tab always shows the filter icon; tabs 0 and 1 show the bbs icon when bbsurl
            // is non-empty, otherwise the button is removed from the layout.
            if (arg2 == 2) {
                top_view_right_iv.setVisibility(View.VISIBLE);
                top_view_right_iv.setImageResource(R.drawable.filter);
            } else if (!Util.isNullOrEmptyString(bbsurl)) {
                top_view_right_iv.setVisibility(View.VISIBLE);
                top_view_right_iv.setImageResource(R.drawable.bbs);
            } else {
                top_view_right_iv.setVisibility(View.GONE);
            }
        }

    }

}
