/*
 * Lets the user choose which bonus entries to apply, returning the list to the caller under the
 * same "bonus_array" extra it arrived in, with RESULT_OK. Tapping a row flips that entry's isCheck
 * flag in place and refreshes the adapter. When the incoming list is empty, the code field is
 * restyled and enabled. On submit, an enabled field sends its trimmed text to BONUS_CHECK. A
 * successful response appends the returned bonus, already checked, and returns the list. A
 * disabled field makes submit return the list straight away.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.RedPacketsAdapter;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.BONUS;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包列表界面
 * 点击Item选择红包
 */
public class RedPacketsActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {

    /*选择红包列表*/
    private ListView redPacketsList;
    /**
     * Created at the end of onCreate around dataList; the row click handler calls
     * notifyDataSetChanged on it after each toggle.
     */
    RedPacketsAdapter redPacketsAdapter;
    /**
     * Starts empty and is replaced by the intent extra when present. The adapter, the click
     * handler and successResult all read this field, so a bonus appended after a code check is
     * both shown and returned.
     */
    ArrayList<BONUS> dataList = new ArrayList<BONUS>();

    private View red_paper_none;
    private Model model;
    private EditText bonus_sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when
        // BaseActivity.onCreate runs.
        setContentView(R.layout.red_paper);
        super.onCreate(savedInstanceState);

        model = new Model(this);
        // Registering this activity routes the model's BONUS_CHECK responses to OnMessageResponse.
        model.addResponseListener(this);

        red_paper_none = findViewById(R.id.red_paper_none);
        bonus_sn = (EditText) findViewById(R.id.bonus_sn);
        setTopTitle("可选卡劵");
        redPacketsList = (ListView) findViewById(R.id.red_packet_list);
        redPacketsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside dataList are ignored, so the get below cannot go out of
                // bounds.
                if (position >= 0 && position < dataList.size()) {
                    BONUS bonus = dataList.get(position);
                    // Nothing clears other rows, so several bonuses can be checked at once.
                    bonus.isCheck = !bonus.isCheck;
                    redPacketsAdapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.submit).setOnClickListener(this);
        // The result in successResult is put back under this same key.
        ArrayList<BONUS> bonus_array = (ArrayList<BONUS>) getIntent().getSerializableExtra("bonus_array");
        if (bonus_array != null) {
            dataList = bonus_array;
        }
        if (dataList.size() == 0) {
            redPacketsList.setVisibility(View.GONE);
            red_paper_none.setVisibility(View.VISIBLE);

            // 更换背景会重置内边距，先保存再恢复
            int pb = bonus_sn.getPaddingBottom();
            int pt = bonus_sn.getPaddingTop();

            int pl = bonus_sn.getPaddingLeft();
            int pr = bonus_sn.getPaddingRight();
            bonus_sn.setBackgroundResource(R.drawable.shape_frame_rect_white);
            // Enabling the field switches the submit button from returning the list directly to
            // checking a typed code first.
            bonus_sn.setEnabled(true);
            bonus_sn.setPadding(pl, pt, pr, pb);
        }

        // Built after dataList may have been replaced, so the adapter holds the list that is
        // finally returned.
        redPacketsAdapter = new RedPacketsAdapter(this, dataList);
        redPacketsList.setAdapter(redPacketsAdapter);
    }

    //检查优惠劵序列号
    private void checkBouns(String bonus_sn) {
        HashMap<String, String> params_ = new HashMap<String, String>();
        params_.put("act", "check");
        params_.put("bonus_sn", bonus_sn);

        // Nothing is added here; the bonus is appended only when the response arrives in
        // OnMessageResponse.
        model.fetch(true, ProtocolConst.BONUS_CHECK, params_);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        STATUS stat = model.parseSTATUS(jo);
        // When succeed is not 1 nothing happens and the screen stays open.
        if (stat.succeed == 1) {
            if (url.endsWith(ProtocolConst.BONUS_CHECK)) {
                JSONObject data = jo.optJSONObject("data");
                JSONObject bonus_info = data.optJSONObject("bonus_info");
                BONUS bonus = BONUS.fromJson(bonus_info);
                // The typed-code bonus is marked as selected so the caller receives it already
                // checked.
                bonus.isBonusSn = true;
                bonus.isCheck = true;
                dataList.add(bonus);

                successResult();
            }
        }
    }

    /**
     * Sends back the whole list, checked and unchecked, and closes the screen.
     */
    private void successResult() {
        Intent intent = new Intent();
        intent.putExtra("bonus_array", dataList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 选择红包
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:

                // Whether the code field is enabled decides between checking a code and returning
                // the current selection.
                if (bonus_sn.isEnabled()) {
                    Utility.closeKeyBoard(getCurrentFocus());
                    String bonus_sn_str = bonus_sn.getText().toString().trim();
                    // Whitespace-only input trims to empty, so it shows the toast and no request
                    // is sent.
                    if (bonus_sn_str.length() == 0) {
                        new ToastView(RedPacketsActivity.this, "请输入卡券兑换码").show();
                        return;
                    }

                    checkBouns(bonus_sn_str);

                } else {
                    successResult();
                }

                break;
        }
    }
}
