/*
 * Loads the cashier for one order and pays it on delivery or from the wallet. fetchPaySelectInfo's
 * Reply copies the amounts and flags from the reply's data, rebuilds order_sn and loads
 * paymentList. codpay and balancePay post with no Reply, so only listeners see their outcome.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.PAYMENT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cashier of an unpaid order: its amount and payment methods, paying on delivery, and paying
 * from the wallet. Listeners hear of a wallet payment's every reply (they show its error), of the
 * others only on success.
 */
public class PayModel extends ApiModel {

    public ArrayList<PAYMENT> paymentList = new ArrayList<PAYMENT>();
    public String order_amount;
    public ArrayList<String> order_sn = new ArrayList<String>();
    /** The wallet balance, plain and formatted. */
    public String surplus;
    public String surplus_format;
    /** 0 while the user has no wallet password. */
    public int setpwd_flag;
    /** "updatepayment" makes the cashier go on paying with the chosen method. */
    public String requestType;

    public PayModel(Context context) {
        super(context);
    }

    public void fetchPaySelectInfo(String order_id) {
        post(ProtocolConst.PAY_INFO, json("order_id", order_id), true, false, jo -> {
            JSONObject data = jo.optJSONObject("data");
            order_amount = data.optString("order_amount");
            surplus = data.optString("surplus");
            surplus_format = data.optString("surplus_format");
            setpwd_flag = data.optInt("setpwd_flag");
            // Cleared before the loop so a second fetch does not keep the numbers of the first. A
            // missing order_sn array leaves the list empty, because the loop stops at once on
            // null.
            order_sn.clear();
            JSONArray sn = data.optJSONArray("order_sn");
            for (int i = 0; sn != null && i < sn.length(); i++) {
                order_sn.add(sn.optString(i));
            }
            // The payment list sits at data.payment_list, so it is wrapped under "data" in a new
            // object for the same fill Reply used for list replies. This runs inside the Reply,
            // after the fields above are set.
            fill(paymentList, false, PAYMENT::fromJson).parse(new JSONObject().put("data", data.optJSONArray("payment_list")));
        });
    }

    /** Pays order_id on delivery. */
    public void codpay(String order_id) {
        post(ProtocolConst.PAY_COD, json("order_id", order_id), true, false, null);
    }

    public void balancePay(int order_id, String password) {
        post(ProtocolConst.BALANCE_PAY, json("order_id", order_id, "password", password), true, true, null);
    }
}
