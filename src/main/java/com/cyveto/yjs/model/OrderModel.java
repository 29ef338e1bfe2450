/*
 * Fetches two paged order lists and sends single order actions. getOrder and getOrderPay each wrap
 * their fill Reply in a lambda that also copies the reply's paginated into the shared paginated
 * field. That field therefore holds the paging of whichever list answered last. The four actions
 * post with no Reply, change no field, and leave the result to listeners.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.GOODORDER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.PAYORDER;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's orders by state, the unpaid ones, and what can be done with an order. Listeners hear
 * of every reply, one that brought nothing (jo null) included, and check its status themselves.
 */
public class OrderModel extends ApiModel {

    public ArrayList<GOODORDER> order_list = new ArrayList<GOODORDER>();
    public ArrayList<PAYORDER> payOrderList = new ArrayList<PAYORDER>();
    /** Of the last list page read. */
    public PAGINATED paginated = new PAGINATED();

    public OrderModel(Context context) {
        super(context);
    }

    /** type: unconfirmed, await_ship, shipped or finished. */
    public void getOrder(String type) {
        getOrder(type, false);
    }

    public void getOrderMore(String type) {
        getOrder(type, true);
    }

    /**
     * more goes to both page and fill so the request and the merging agree. type must stay the
     * same between a fetch and its More call, since both write the one order_list.
     */
    private void getOrder(String type, boolean more) {
        final Reply fill = fill(order_list, more, GOODORDER::fromJson);
        post(ProtocolConst.ORDER_LIST, page(json("type", type), order_list, more), false, true, jo -> {
            fill.parse(jo);
            paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        });
    }

    public void getOrderPay() {
        getOrderPay(false);
    }

    public void getOrderPayMore() {
        getOrderPay(true);
    }

    private void getOrderPay(boolean more) {
        final Reply fill = fill(payOrderList, more, PAYORDER::fromJson);
        post(ProtocolConst.ORDER_LIST_PAY, page(json(), payOrderList, more), false, true, jo -> {
            fill.parse(jo);
            paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        });
    }

    public void orderCancle(int order_id) {
        post(ProtocolConst.ORDER_CANCLE, json("order_id", order_id), true, true, null);
    }

    public void orderCancleTakeGoods(int order_id, String reason) {
        post(ProtocolConst.ORDER_CANCLE_TAKE_GOODS, json("order_id", order_id, "reason", reason), true, true, null);
    }

    public void orderDelete(String order_id) {
        post(ProtocolConst.ORDER_DELETE, json("order_id", order_id), true, true, null);
    }

    public void affirmReceived(int order_id) {
        post(ProtocolConst.AFFIRMRECEIVED, json("order_id", order_id), true, true, null);
    }

    /**
     * When a request returned no JSON, OnMessageResponse is called here with jo null after the
     * base callback, so listeners learn of it too and must check jo before reading it. A
     * JSONException from that call is only printed.
     */
    @Override
    public void callback(String url, JSONObject jo, AjaxStatus status, boolean toLogin, Task retry) {
        super.callback(url, jo, status, toLogin, retry);
        if (jo == null) {
            try {
                OnMessageResponse(url, null, status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
