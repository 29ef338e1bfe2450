/*
 * Reads an order passed as a JSON string in the "order_info" intent extra and parses it into
 * ORDER_INFO. Only when parsing succeeds does it go on to pay(). getOrderInfo turns that order
 * into a quoted key="value" string joined by &, and getSignType gives the matching sign-type
 * fragment. A Handler shows a message string as a centered toast.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.cyveto.yjs.alipay.Result;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.protocol.ORDER_INFO;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONObject;

public class AlipayMobileActivity extends BaseActivity {
    public static final String TAG = "AlipayMobileActivity";

    private static final int RQF_PAY = 1;

    private ORDER_INFO order_info;

    /**
     * msg.obj must be a String, because it is cast both for the Result and for the toast text.
     * Only RQF_PAY messages reach the user, and any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            new Result((String) msg.obj);

            switch (msg.what) {
                case RQF_PAY:

                    ToastView toast = new ToastView(AlipayMobileActivity.this,
                            (String) msg.obj);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is missing or is not valid JSON, the exception is only printed. order_info
        // then stays null and the null check below skips pay().
        try {
            String order_infoStr = getIntent().getStringExtra("order_info");
            order_info = ORDER_INFO.fromJson(new JSONObject(order_infoStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (order_info != null) {
            pay();
        }

    }

    private void pay() {
    }

    private String getOrderInfo() {
        // Each append closes the previous value's quote and opens the next one, so the output has
        // the form partner="…"&out_trade_no="…"&… up to it_b_pay="5m". Field values are inserted
        // as they are, and order_info must already be set.
        StringBuilder orderInfo = new StringBuilder();
        orderInfo.append("partner=\"").append("YOUR_ALIPAY_PARTNER_ID")
                .append("\"&out_trade_no=\"").append(order_info.out_trade_no)
                .append("\"&subject=\"").append(order_info.subject)
                .append("\"&body=\"").append(order_info.desc)
                .append("\"&total_fee=\"").append(order_info.order_amount)
                .append("\"&notify_url=\"").append(Config.serviceUrl() + "/ECMobile/notify_url.php")
                .append("\"&service=\"mobile.securitypay.pay")
                .append("\"&_input_charset=\"UTF-8")
                .append("\"&return_url=\"")
                .append("http://m.alipay.com")
                .append("\"&payment_type=\"1")
                .append("\"&seller_id=\"").append("pay@shop.example")
                .append("\"&show_url=\"")
                .append("m.alipay.com")
                .append("\"&it_b_pay=\"5m")
                .append("\"");
        return new String(orderInfo);
    }

    /**
     * Uses the same key="value" form as getOrderInfo so the two fragments can be joined.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

}
