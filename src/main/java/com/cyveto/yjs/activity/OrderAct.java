/*
 * Lists the user's orders under four status tabs. Clicking a tab sets flag and the adapter mode,
 * clears the shared list and reloads it through OrderModel. Row actions from TradeAdapter arrive
 * on messageHandler as Messages keyed by what: pay, cancel, confirm receipt, refund, cancel
 * pick-up and delete. Their responses, returning sub-activities, and EventBus events aimed at this
 * class all reload the current tab. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.TradeAdapter;
import com.cyveto.yjs.component.TabButtons;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.OrderModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.GOODORDER;
import com.cyveto.yjs.protocol.ORDER_INFO;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:OrderAct.java<br>
 * 功能描述:订单<br>
 */
public class OrderAct extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, BusinessResponse {
    private XListView xlistView;
    private View null_paView;
    private OrderModel orderModel;
    private TabButtons tab_buttons;
    private TradeAdapter tradeAdapter;
    private MyDialog mDialog;
    /**
     * The status string sent with every list request. It is assigned only in onItemClick.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order);
        super.onCreate(savedInstanceState);

        null_paView = findViewById(R.id.null_pager);
        xlistView = (XListView) findViewById(R.id.listview);
        tab_buttons = (TabButtons) findViewById(R.id.tab_buttons);
        orderModel = new OrderModel(this);
        // The adapter shares orderModel.order_list, so whatever the model clears or fills is
        // exactly what the list shows.
        tradeAdapter = new TradeAdapter(this, orderModel.order_list, 1);
        // messageHandler is a field initializer, so it already exists when onCreate hands it to
        // the adapter.
        tradeAdapter.parentHandler = messageHandler;
        setTopTitle("我的订单");
        orderModel.addResponseListener(this);
        // Load-more starts disabled; a list response turns it on when the model reports more
        // pages.
        xlistView.setPullLoadEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        xlistView.setAdapter(tradeAdapter);
        tab_buttons.addButton("待确认");
        tab_buttons.addButton("待发货");
        tab_buttons.addButton("待收货");
        tab_buttons.addButton("已完成");
        tab_buttons.setOnItemClickListener(this);
        tab_buttons.selectTab(0);
        EventBus.getDefault().register(this);
    }

    public void onEvent(Event event) {
        // Only events whose targetClass is this class reload. The id passed to onRefresh is
        // ignored.
        if (event.targetClass == getClass()) {
            onRefresh(0);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what codes: 1 pay, 2 cancel, 3 confirm receipt, 4 refund, 5 cancel pick-up, 6
            // delete. Pay serializes the order to JSON for PayActivity; if toJson throws, the
            // activity still starts without the extra.
            if (msg.what == 1) {
                GOODORDER order = (GOODORDER) msg.obj;
                order_info = order.order_info;
                Intent intent = new Intent(OrderAct.this, PayActivity.class);
                try {
                    intent.putExtra("order", order.toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivityForResult(intent, 0);
            } else if (msg.what == 2) {
                GOODORDER order = (GOODORDER) msg.obj;
                order_info = order.order_info;
                // The ORDER_CANCLE response then reloads the list in OnMessageResponse.
                orderModel.orderCancle(order_info.order_id);
            } else if (msg.what == 3) {
                GOODORDER order = (GOODORDER) msg.obj;
                order_info = order.order_info;
                // The AFFIRMRECEIVED response opens the follow-up dialog in OnMessageResponse.
                orderModel.affirmReceived(order_info.order_id);
            } else if (msg.what == 4) {
                GOODORDER order = (GOODORDER) msg.obj;
                order_info = order.order_info;
                Intent intent = new Intent(OrderAct.this, RefundRequestActivity.class);
                try {
                    intent.putExtra("order", order.toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Request code 4 only tells it apart from pay; onActivityResult reloads for every
                // code.
                startActivityForResult(intent, 4);
            } else if (msg.what == 5) {
                // Unlike codes 1 to 4, this message carries the order id in arg1 and the reason
                // text in obj instead of a GOODORDER.
                int order_id = msg.arg1;
                String content = (String) msg.obj;
                orderModel.orderCancleTakeGoods(order_id, content);
            } else if (msg.what == 6) {
                int order_id = msg.arg1;
                // The int id is sent as a string, for example 7 becomes "7".
                orderModel.orderDelete(order_id + "");
            }
        }
    };
    /**
     * The order last acted on through messageHandler. It is written there and never read elsewhere
     * in this class.
     */
    private ORDER_INFO order_info;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Maps the tab index to the status flag and adapter mode: 0 to unconfirmed and 5, 1 to
        // await_ship and 2, 2 to shipped and 3, 3 to finished and 4. Clearing before the request
        // empties the list at once through the notify below.
        switch (arg2) {
            case 0:
                flag = "unconfirmed";
                tradeAdapter.flag = 5;
                orderModel.order_list.clear();
                onRefresh(0);
                break;
            case 1:
                flag = "await_ship";
                tradeAdapter.flag = 2;
                orderModel.order_list.clear();
                onRefresh(0);
                break;
            case 2:
                flag = "shipped";
                tradeAdapter.flag = 3;
                orderModel.order_list.clear();
                onRefresh(0);
                break;
            case 3:
                flag = "finished";
                tradeAdapter.flag = 4;
                orderModel.order_list.clear();
                onRefresh(0);
                break;
            default:
                break;
        }
        tradeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(int id) {
        orderModel.getOrder(flag);
    }

    @Override
    public void onLoadMore(int id) {
        // Asks for the next page under the same flag. Whether more pages exist was set by the last
        // list response.
        orderModel.getOrderMore(flag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the current tab whatever the requestCode or resultCode, so a payment or refund
        // screen's changes show on return.
        orderModel.getOrder(flag);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Both indicators are stopped for every response, whichever request it answers, so neither
        // spinner is left running.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        if (url.endsWith(ProtocolConst.ORDER_LIST) || url.endsWith(ProtocolConst.ORDER_LIST_PAY)) {
            xlistView.setRefreshTime();
            // A more value of 0 disables pull-to-load-more; any other value enables it.
            if (orderModel.paginated.more == 0) {
                xlistView.setPullLoadEnable(false);
            } else {
                xlistView.setPullLoadEnable(true);
            }
            // An empty list swaps in the null_pager view and hides the list.
            if (orderModel.order_list.size() == 0) {
                null_paView.setVisibility(View.VISIBLE);
                xlistView.setVisibility(View.GONE);
            } else {
                null_paView.setVisibility(View.GONE);
                xlistView.setVisibility(View.VISIBLE);
            }
            tradeAdapter.notifyDataSetChanged();
        } else if (url.endsWith(ProtocolConst.ORDER_PAY)) {
            Intent intent = new Intent(this, PayWebActivity.class);
            try {
                // The data string of the ORDER_PAY response is handed to PayWebActivity as html.
                // getString throws when data is missing, and the activity then opens without it.
                String content = jo.getString("data").toString();
                intent.putExtra("html", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        } else if (url.endsWith(ProtocolConst.ORDER_CANCLE) || url.endsWith(ProtocolConst.ORDER_DELETE)) {
            orderModel.getOrder(flag);
        } else if (url.endsWith(ProtocolConst.ORDER_CANCLE_TAKE_GOODS)) {
            orderModel.getOrder(flag);
        } else if (url.endsWith(ProtocolConst.AFFIRMRECEIVED)) {
            String title = getString(R.string.successful_operation);
            String message = getString(R.string.check_or_not);
            // Shown after a confirmed receipt. The positive button switches to tab 3, finished;
            // the negative one only closes the dialog.
            mDialog = new MyDialog(OrderAct.this, title, message);
            mDialog.show();
            mDialog.positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mDialog.dismiss();
                    tab_buttons.selectTab(3);
                }
            });
            mDialog.negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mDialog.dismiss();
                }
            });
            // This reload runs straight away with the current flag, whichever dialog button is
            // pressed later.
            orderModel.getOrder(flag);
        }
    }
}
