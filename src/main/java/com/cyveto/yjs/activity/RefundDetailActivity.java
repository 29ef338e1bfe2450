/*
 * Shows one return or repair request, parsed from the JSON text in the "refund" extra. setInfo
 * fills the text fields and chooses the title from the type and status. Repair records show the
 * return-shipping pair and hide the money row. Return records hide the second shipping rows and
 * also hide the money row when back_money is empty or "0".
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.REFUND;
import com.cyveto.yjs.util.Util;
import com.braneza.BeeFramework.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundDetailActivity extends BaseActivity {


    /**
     * Stays null when the extra is missing or is not valid JSON; setInfo then fills nothing.
     */
    private REFUND refund;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.refund_detail);
        super.onCreate(savedInstanceState);

        String refund_string = getIntent().getStringExtra("refund");
        if (refund_string != null) {
            try {
                // A JSONException is only printed, leaving refund null.
                refund = REFUND.fromJson(new JSONObject(refund_string));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called after parsing so that refund is already set.
        setInfo();
    }

    protected void setInfo() {
        if (refund != null) {
            TextView goodsdetail = (TextView) findViewById(R.id.goodsdetail);
            TextView order_sn = (TextView) findViewById(R.id.order_sn);
            TextView category = (TextView) findViewById(R.id.category);
            TextView money = (TextView) findViewById(R.id.money);
            TextView express_company = (TextView) findViewById(R.id.express_company);
            TextView express_number = (TextView) findViewById(R.id.express_number);
            TextView express_company2 = (TextView) findViewById(R.id.express_company2);
            TextView express_number2 = (TextView) findViewById(R.id.express_number2);
            TextView reason = (TextView) findViewById(R.id.reason);
            TextView remark = (TextView) findViewById(R.id.remark);
            TextView reply = (TextView) findViewById(R.id.reply);
            TextView record = (TextView) findViewById(R.id.record);
            // The goods text is HTML and is rendered through Html.fromHtml.
            goodsdetail.setText(Html.fromHtml(refund.goods));
            order_sn.setText(refund.order_sn);
            category.setText(refund.type);
            reason.setText(refund.liyou);
            remark.setText(refund.beizhu);
            reply.setText(refund.receve);
            // The type string "返修" selects the repair layout; any other type uses the return
            // layout.
            if ("返修".equals(refund.type)) {
                // Earlier branches take the shared statuses first, so 7 or 8 gives the first
                // title, 3 or 6 the second, 1 the third and 2 the fourth. For example, status 6
                // fails the first test and matches the second; other statuses set no title.
                if (refund.status == 7 || refund.status == 8) {
                    setTopTitle("商家返修后寄回买家");
                } else if (refund.status == 3 || refund.status == 6 || refund.status == 7 || refund.status == 8) {
                    setTopTitle("买家退货给商家");
                } else if (refund.status == 1 || refund.status == 3 || refund.status == 6 || refund.status == 7 || refund.status == 8) {
                    setTopTitle("商家处理返修申请");
                } else if (refund.status == 1 || refund.status == 2 || refund.status == 3 || refund.status == 6 || refund.status == 7 || refund.status == 8) {
                    setTopTitle("买家申请返修");
                }
                // Repairs show the return-shipping company and number, and the money row's parent
                // layout is hidden.
                record.setText("返修记录");
                express_company2.setText(refund.ret_shipping_name);
                express_number2.setText(refund.ret_invoice_no);
                ((View) money.getParent()).setVisibility(View.GONE);
            } else {
                // The same first-match order applies: 4 gives the first title, 3 or 6 the second,
                // 1 the third and 2 the fourth.
                if (refund.status == 4) {
                    setTopTitle("商家收货后退款给买家");
                } else if (refund.status == 3 || refund.status == 4 || refund.status == 6) {
                    setTopTitle("买家退货给商家");
                } else if (refund.status == 1 || refund.status == 3 || refund.status == 4 || refund.status == 6) {
                    setTopTitle("商家处理退货申请");
                } else if (refund.status == 1 || refund.status == 2 || refund.status == 3 || refund.status == 4 || refund.status == 6) {
                    setTopTitle("买家申请退货");
                }
                record.setText("退货记录");
                ((View) express_company2.getParent()).setVisibility(View.GONE);
                ((View) express_number2.getParent()).setVisibility(View.GONE);
                // Only an exact "" or "0" hides the amount; a value such as "0.00" does not match
                // and is formatted and shown.
                if ("".equals(refund.back_money) || "0".equals(refund.back_money)) {
                    ((View) money.getParent()).setVisibility(View.GONE);
                } else {
                    money.setText(Util.formatePrice(refund.back_money));
                }
            }

            // The outgoing shipping company and number are filled for both types.
            express_company.setText(refund.shipping_name);
            express_number.setText(refund.invoice_no);
        }
    }

}
