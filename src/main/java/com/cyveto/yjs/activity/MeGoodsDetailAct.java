/*
 * Shows one goods item's detail screen. onCreate binds the views and requests the detail for the
 * goods_id passed in the Intent. OnMessageResponse fills in the image, the name, the delivery row,
 * the HTML description and the stock table, then keeps the response's data object in dataJSON.
 * Every button except buy reads dataJSON, so taps before a successful response do nothing.
 * Pick-up, share and money each open a MeSelectDialog built from dataJSON, and its result opens
 * WebViewActivity with a URL made from the chosen code, quantity and attribute id.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.dialog.MeSelectDialog;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:MeGoodsDetailAct.java<br>
 * 功能描述:商品信息详情界面<br>
 */
public class MeGoodsDetailAct extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private Model model;
    private int goods_id;

    /**
     * 规格参数列表
     */
    private ListView parameter;
    /**
     * 简介内容
     */
    private WebView detail;
    /**
     * 商品图片
     */
    private WebImageView photo;

    /**
     * 标题名称展示
     */
    private TextView name;

    /**
     * 交货日期和购买提示
     */
    private TextView data1, data2;

    /**
     * 购买按钮
     */
    private View to_buy;

    private View to_money;

    /**
     * 提货按钮
     */
    private View to_out;

    /**
     * 分享按钮
     */
    private View to_share;
    private SimpleAdapter adapter;
    /**
     * Backs the adapter row by row. The adapter keeps this same list, so responses refill it in
     * place rather than replacing it.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    private MeSelectDialog meSelectDialog;
    /**
     * Holds the data object of the last successful detail response. It stays null until then,
     * which is what gates the pick-up, share and money handlers.
     */
    private JSONObject dataJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.me_goods_detail);
        super.onCreate(savedInstanceState);
        photo = (WebImageView) findViewById(R.id.photo);
        name = (TextView) findViewById(R.id.name);
        data1 = (TextView) findViewById(R.id.data1);
        data2 = (TextView) findViewById(R.id.data2);
        parameter = (ListView) findViewById(R.id.parameter);
        detail = (WebView) findViewById(R.id.detail);
        to_buy = findViewById(R.id.to_buy);
        to_out = findViewById(R.id.to_out);
        to_share = findViewById(R.id.to_share);
        to_money = findViewById(R.id.to_money);

        model = new Model(this);
        // A missing extra gives 0, and the request is then sent with goods_id "0".
        goods_id = getIntent().getIntExtra("goods_id", 0);
        // The from-keys attribute, price and number must match the keys OnMessageResponse puts
        // into each row map.
        adapter = new SimpleAdapter(this, dataList, R.layout.me_goods_tetail_item, new String[]{"attribute", "price", "number"}, new int[]{R.id.attribute, R.id.price, R.id.number});
        setTopTitle("商品信息");
        Utility.webViewSet(detail);
        detail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, this script sets every img to full width with automatic
                // height, so description images scale to the WebView instead of overflowing it.
                view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');" +
                        "for(var i = 0; i<imgs.length; i++){" +
                        "imgs[i].style.width = '100%';" +
                        "imgs[i].style.height = 'auto';}");
                super.onPageFinished(view, url);
            }
        });
        to_buy.setOnClickListener(this);
        to_out.setOnClickListener(this);
        to_share.setOnClickListener(this);
        to_money.setOnClickListener(this);
        // The listener is registered before fetchDetail runs, so the response can reach
        // OnMessageResponse.
        model.addResponseListener(this);
        parameter.setAdapter(adapter);
        photo.setRateWithBitmap(true);
        fetchDetail();
    }

    private void fetchDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The int id is sent as its decimal string, for example 42 becomes "42".
        params.put("goods_id", String.valueOf(goods_id));
        model.fetch(true, ProtocolConst.ME_GOODS_DETAIL, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_buy:
                Intent intent = new Intent(this, GoodDetailActivity.class);
                // Passes the same id on, under the key good_id.
                intent.putExtra("good_id", goods_id);
                startActivity(intent);
                break;
            case R.id.to_out:
                if (dataJSON != null) {
                    // A tg_time_out of 0 blocks pick-up with the pre-sale notice. A missing key
                    // counts as 1, so the selection dialog opens.
                    if (dataJSON.optInt("tg_time_out", 1) == 0) {
                        new AlertDialog(this, "该商品为预售阶段，暂不能提货！").show();
                    } else {
                        meSelectDialog = new MeSelectDialog(this, dataJSON);
                        // Price and total are hidden for pick-up and share; the money dialog keeps
                        // them visible.
                        meSelectDialog.setPirceVisibility(View.GONE);
                        meSelectDialog.setTotalVisibility(View.GONE);
                        meSelectDialog.setOnResultListener(new MeSelectDialog.OnResultListener() {
                            @Override
                            public void onResult(String goods_sn, int number, int attr_id, int positionId) {
                                // Format arguments go in the order goods id, attribute id,
                                // quantity.
                                String url = String.format(Config.URL_TGOODS2, goods_id, attr_id, number);
                                Intent intent = new Intent(MeGoodsDetailAct.this, WebViewActivity.class);
                                intent.putExtra("weburl", url);
                                startActivity(intent);
                            }
                        });
                        meSelectDialog.show();
                    }
                }
                break;
            case R.id.to_share:
                if (dataJSON != null) {
                    meSelectDialog = new MeSelectDialog(this, dataJSON);
                    meSelectDialog.setPirceVisibility(View.GONE);
                    meSelectDialog.setTotalVisibility(View.GONE);
                    meSelectDialog.setOnResultListener(new MeSelectDialog.OnResultListener() {
                        @Override
                        public void onResult(String goods_sn, int number, int attr_id, int positionId) {
                            // All three values are joined into one format argument, for example
                            // "SN1code@code2code@code15" for code SN1, quantity 2 and attribute
                            // 15.
                            String url = String.format(Config.URL_SHARE2, goods_sn + "code@code" + number + "code@code" + attr_id);
                            Intent intent = new Intent(MeGoodsDetailAct.this, WebViewActivity.class);
                            intent.putExtra("weburl", url);
                            startActivity(intent);
                        }
                    });
                    meSelectDialog.show();
                }
                break;
            case R.id.to_money:
                if (dataJSON != null) {
                    meSelectDialog = new MeSelectDialog(this, dataJSON);
                    meSelectDialog.setOnResultListener(new MeSelectDialog.OnResultListener() {
                        @Override
                        public void onResult(String goods_sn, int number, int attr_id, int positionId) {
                            // Same three values as share, joined with "@@@" instead, for example
                            // "SN1@@@2@@@15".
                            String url = String.format(Config.URL_TMONEY2, goods_sn + "@@@" + number + "@@@" + attr_id);
                            Intent intent = new Intent(MeGoodsDetailAct.this, WebViewActivity.class);
                            intent.putExtra("weburl", url);
                            startActivity(intent);
                        }
                    });
                    meSelectDialog.show();
                }
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        STATUS responseStatus = model.parseSTATUS(jo);
        // Only a response with succeed equal to 1 changes the screen; any other status leaves the
        // views and dataJSON as they were.
        if (responseStatus.succeed == 1) {
            JSONObject data = jo.optJSONObject("data");
            JSONObject goods_info = data.optJSONObject("goods_info");
            JSONArray stock_info = data.optJSONArray("stock_info");
            photo.setImageWithURL(this, goods_info.optString("goods_thumb"));
            name.setText(goods_info.optString("goods_name"));
            // The delivery row is data1's parent view. It is hidden when tg_time_out is 1 or
            // missing. Otherwise it is shown with deliverydate, which covers the pre-sale value 0
            // that blocks pick-up.
            if (data.optInt("tg_time_out", 1) == 1) {
                ((View) data1.getParent()).setVisibility(View.GONE);
            } else {
                ((View) data1.getParent()).setVisibility(View.VISIBLE);
                data1.setText(goods_info.optString("deliverydate"));
            }
            data2.setText(data.optString("buyornoMsg"));
            // The description HTML is loaded against serviceUrl as its base, so relative links and
            // images resolve there; onPageFinished then resizes the images.
            detail.loadDataWithBaseURL(Config.serviceUrl(), goods_info.optString("goods_desc"), "text/html", "utf-8", null);
            // The money button appears only when buyorno is exactly 1; a missing key reads as 0
            // and hides it.
            to_money.setVisibility(data.optInt("buyorno") == 1 ? View.VISIBLE : View.GONE);
            // Clearing first keeps a repeated response from appending duplicate rows.
            dataList.clear();
            for (int i = 0; i < stock_info.length(); i++) {
                JSONObject item = stock_info.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("attribute", item.optString("attr_value"));
                map.put("price", "￥" + item.optString("unitprice"));
                map.put("number", item.optString("usablenumber"));
                dataList.add(map);
            }
            adapter.notifyDataSetChanged();
            // Set only after every view is filled, so the button handlers never see half-applied
            // data.
            this.dataJSON = data;
        }
    }
}
