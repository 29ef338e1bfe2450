/*
 * Static discover menu of four rows, each opening a different screen. The goods lists receive
 * their query as a FILTER. Nothing is loaded here: onCreateView only wires the rows to onClick,
 * which builds one intent per row id.
 */
package com.cyveto.yjs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.CouponAct;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.activity.GoodsListPromoteAct;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.protocol.FILTER;

import org.json.JSONException;

public class FindFragment extends Fragment implements View.OnClickListener {

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.find, null);
        contentView.findViewById(R.id.top_view_back).setVisibility(View.INVISIBLE);
        ((TextView) contentView.findViewById(R.id.top_view_text)).setText("发现");

        contentView.findViewById(R.id.item_1).setOnClickListener(this);
        contentView.findViewById(R.id.item_2).setOnClickListener(this);
        contentView.findViewById(R.id.item_3).setOnClickListener(this);
        contentView.findViewById(R.id.item_4).setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.item_1:
                FILTER filter = new FILTER();
                // New arrivals: the filter sets is_new and is sent as a JSON string. The extras
                // toolbar_hide and list_head_res tell GoodsListActivity to hide its toolbar and
                // use a custom list header.
                filter.is_new = 1;
                intent = new Intent(getActivity(), GoodsListActivity.class);
                intent.putExtra("title", "新品首发");
                intent.putExtra("toolbar_hide", true);
                intent.putExtra("list_head_res", R.layout.goods_list_head_new);
                try {
                    intent.putExtra("filter", filter.toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                startActivity(intent);
                break;

            case R.id.item_2:
                filter = new FILTER();
                filter.is_promote = 1;
                intent = new Intent(getActivity(), GoodsListPromoteAct.class);
                intent.putExtra("title", "限时抢购");
                // Unlike item_1, the FILTER object itself goes into the extra, so the receiving
                // activity reads it back as an object rather than parsing JSON.
                intent.putExtra("filter", filter);
                startActivity(intent);
                break;

            case R.id.item_3:
                // Coupons need no extras.
                intent = new Intent(getActivity(), CouponAct.class);
                startActivity(intent);
                break;

            case R.id.item_4:
                intent = new Intent(getActivity(), WebViewActivity.class);
                // The forum address comes from Config.URL_BBS and is passed to the web view as
                // "weburl".
                intent.putExtra("weburl", Config.URL_BBS);
                startActivity(intent);
                break;
        }
    }

}
