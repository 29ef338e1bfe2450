/*
 * Runs the checkout screen: it shows the shared cart's address, goods, bonuses, points and payment
 * choices, computes the payable total, submits the order and sends the user on to the payment flow
 * that matches the order's pay code. onCreate attaches to the shared ShoppingCartModel and calls
 * checkOrder, which sends the goods' measurement string; successful CHECKORDER or FLOW_INIT
 * responses arrive in OnMessageResponse and rebuild the page through setInfo and
 * refreshTotalPrice. Picking shipping, bonuses, points or a password happens in other activities,
 * whose results come back through onActivityResult and either recompute the total or re-run
 * checkOrder. Submitting calls flowDone; the FLOW_DOWN response routes to a payment screen, and
 * payResult closes this screen once payment ends. EventBus events drive the cart countdown clock,
 * measurement updates from the web view and web payment results.
 */
package com.cyveto.yjs.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.BalancePayTypeAdapter;
import com.cyveto.yjs.base.BaseWebViewClient;
import com.cyveto.yjs.component.BalanceGoods;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.OrderModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.module.ShopCarTask;
import com.cyveto.yjs.protocol.BONUS;
import com.cyveto.yjs.protocol.GOODS_LIST;
import com.cyveto.yjs.protocol.GOODS_SHIP_LIST;
import com.cyveto.yjs.protocol.ORDER_INFO;
import com.cyveto.yjs.protocol.PAYMENT;
import com.cyveto.yjs.protocol.SHIPPING;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.Utils.MyTime;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click handler for its rows, as response listener for both models, and as child-click
 * listener for the grouped payment list.
 */
public class BalanceActivity extends Activity implements View.OnClickListener, BusinessResponse,
        ExpandableListView.OnChildClickListener {

    private ImageView back;
    private TextView title;
    private TextView fees;
    private TextView balance_clock;
    private TextView integral_num;
    private LinearLayout integral;
    private ExpandableListView balance_pay_type;
    private TextView redPaper_name;
    private LinearLayout redPaper;
    private TextView dis_type;
    private TextView phoneNum;
    private TextView name;
    private TextView address;
    private LinearLayout user;
    private LinearLayout dis;
    private TextView coupon;
    private TextView balance_prefer;
    private TextView balance_goods_money;
    private TextView totalPriceTextView;
    private View submit;
    private TextView bonus_text;

    private LinearLayout balance_goods;
    /**
     * Amount from the model's balancePrice, reset on each setInfo; refreshTotalPrice always starts
     * from it.
     */
    private float totalGoodsPrice;
    /**
     * Read from the launching intent, 0 when absent; 0 shows the address row and enforces
     * measurements at submit, while 2 and 3 open an order web page after payment.
     */
    private int addway;
    /**
     * Derived payable total after points, bonuses and the cash-on-delivery fee, clamped at 0; sent
     * to flowDone and compared against the wallet surplus.
     */
    private float total_price_show;

    /**
     * Null while no points are used; otherwise the point count returned by IntegralActivity and
     * passed to flowDone.
     */
    private String integralNum = null;
    /**
     * Money value of the points, parsed with Float.valueOf in refreshTotalPrice; set to "0" when
     * the points choice is cleared.
     */
    private String integralChangedMoney = null;
    private String integralChangedMoneyFormated = null;
    private String inv_type = null;
    private String inv_content = null;
    private String inv_payee = null;
    /**
     * Holds the password only for the single blanceSubmit call made after request 7, then is
     * nulled again.
     */
    private String passwd_wallet;//余额支付密码


    private String layout_set;

    private OrderModel orderModel;
    private ShoppingCartModel shoppingCartModel;
    private BalancePayTypeAdapter payTypeAdapter;
    /**
     * Null until setInfo picks a default or the user taps a payment row; submit refuses to proceed
     * while it is null.
     */
    private PAYMENT payment;// payment==cod代表货到付款
    /**
     * Kept across CHECKORDER responses only while its shipping_id is still in the model's
     * shipping_list.
     */
    private SHIPPING shipping;
    /**
     * Copy of the model's order-info JSON, passed to the shipping and points screens and parsed
     * again in onChildClick for wallet checks.
     */
    private String paymentJSONString;
    private ORDER_INFO order_info;
    private String order_sn;
    private boolean isWXAppInstalled;

    /**
     * Bonuses offered by the server; setInfo keeps each one's isCheck flag by bonus_id when it
     * rebuilds the list, and request 6 replaces the list with the one the bonus screen returns.
     */
    private ArrayList<BONUS> bonusArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.balance);
        super.onCreate(savedInstanceState);

        title = (TextView) findViewById(R.id.top_view_text);
        String s = getBaseContext().getResources().getString(R.string.balance_title);
        title.setText(s);

        // Defaults to 0 when the launching intent carries no "addway".
        addway = getIntent().getIntExtra("addway", 0);
        // The installed flag is sent with every checkOrder request.
        isWXAppInstalled = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").isWXAppInstalled();

        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user = (LinearLayout) findViewById(R.id.balance_user);
        name = (TextView) findViewById(R.id.balance_name);
        phoneNum = (TextView) findViewById(R.id.balance_phoneNum);
        address = (TextView) findViewById(R.id.balance_address);

        balance_pay_type = (ExpandableListView) findViewById(R.id.balance_pay_type);

        dis = (LinearLayout) findViewById(R.id.balance_dis);
        dis_type = (TextView) findViewById(R.id.balance_dis_type);

        redPaper = (LinearLayout) findViewById(R.id.balance_redPaper);
        redPaper_name = (TextView) findViewById(R.id.balance_redPaper_name);

        integral = (LinearLayout) findViewById(R.id.balance_integral);
        integral_num = (TextView) findViewById(R.id.balance_integral_num);

        fees = (TextView) findViewById(R.id.balance_fees);

        bonus_text = (TextView) findViewById(R.id.balance_bonus);
        coupon = (TextView) findViewById(R.id.balance_coupon);

        totalPriceTextView = (TextView) findViewById(R.id.balance_total);
        submit = findViewById(R.id.balance_submit);

        balance_goods = (LinearLayout) findViewById(R.id.balance_goods);
        balance_goods_money = (TextView) findViewById(R.id.balance_goods_money);
        balance_clock = (TextView) findViewById(R.id.balance_clock);
        balance_prefer = (TextView) findViewById(R.id.balance_prefer);

        user.setOnClickListener(this);
        dis.setOnClickListener(this);
        redPaper.setOnClickListener(this);
        integral.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Both deductions show zero until a bonus or points choice returns.
        bonus_text.setText("-￥0");
        coupon.setText("-￥0");

        // Only addway 0 forces the address row visible; for other values it keeps the layout's
        // visibility.
        if (addway == 0) {
            user.setVisibility(View.VISIBLE);
        }

        // Reusing the existing instance lets this screen read the goods, payment and shipping
        // lists already held by the shared model.
        if (ShoppingCartModel.getInstance() == null) {
            shoppingCartModel = new ShoppingCartModel(this);
        } else {
            shoppingCartModel = ShoppingCartModel.getInstance();
        }
        // Registering here lets the checkOrder response below reach OnMessageResponse.
        shoppingCartModel.addResponseListener(this);

        this.checkOrder();


        // The adapter is given the model's payment_list itself, so isSelect changes made in
        // setInfo and onChildClick appear after notifyDataSetChanged.
        payTypeAdapter = new BalancePayTypeAdapter(this, shoppingCartModel.payment_list);
        balance_pay_type.setAdapter(payTypeAdapter);
        balance_pay_type.setOnChildClickListener(this);

        orderModel = new OrderModel(this);
        orderModel.addResponseListener(this);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives every event type, so it filters on the exact ShopCarTask.Event class; lastTime is
     * the cart's remaining seconds. A negative value means the cart expired: the clock shows 00:00
     * and a dialog, once dismissed, returns result 111 and closes the screen.
     */
    public void onEvent(Object e) {
        if (e.getClass() == ShopCarTask.Event.class) {
            ShopCarTask.Event event = (ShopCarTask.Event) e;
            int lastTime = (int) event.lastTime;
            if (lastTime < 0) {
                lastTime = 0;
                // The dialog is built inside runOnUiThread because this handler may run on the
                // thread that posted the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String s = getString(R.string.shopcar_clear);
                        final AlertDialog alert = new AlertDialog(BalanceActivity.this, s) {
                            @Override
                            public void onDismiss() {
                                super.onDismiss();
                                BalanceActivity.this.setResult(111);
                                BalanceActivity.this.finish();
                            }
                        };
                        alert.show();
                    }
                });
            }
            resetClock(lastTime);
        }
    }

    public void onEvent(com.cyveto.yjs.event.Event event) {
        if (event.fromClass == BaseWebViewClient.class && event.what == 1) {
            String[] sets = event.data.toString().split("@@");
            if (sets.length >= 2) {
                int goods_id = Util.string2Int(sets[0], 0);
                int liangti = Util.string2Int(sets[1], 0);
                for (GOODS_SHIP_LIST ship : shoppingCartModel.balance_goods_list) {
                    for (GOODS_LIST goods : ship.cart_goods) {
                        if (goods.goods_id == goods_id) {
                            goods.liangti = liangti;
                            break;
                        }
                    }
                }
                checkOrder();
            }
        } else if (event.fromClass == BaseWebViewClient.class && event.what == BaseWebViewClient.EVENT_MESSAGE_ALIPAY) {
            // The Alipay web event's data is the payment result code handed straight to payResult.
            int code = (int) event.data;
            payResult(code);
        }
    }

    /**
     * Splits a count of seconds into two minute digits and two second digits: 125 gives minutes 2
     * and seconds 5, so "02:05". Past 99 minutes the first minute digit grows, e.g. 6000 seconds
     * give "100:00".
     */
    private void resetClock(int lastTime) {
        final int m0 = (lastTime % 60) % 10;
        final int m1 = (lastTime % 60) / 10;
        final int f0 = (lastTime / 60) % 10;
        final int f1 = (lastTime / 60) / 10;
        String text = String.format("%d%d:%d%d", f1, f0, m1, m0);
        // The text is set through runOnUiThread because callers include the EventBus handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                balance_clock.setText(text);
            }
        });
    }

    /**
     * The cart model outlives this screen, so its checkout lists are cleared here and the listener
     * removed so the model stops calling back into a finished activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        shoppingCartModel.removeResponseListener(this);
        shoppingCartModel.balance_goods_list.clear();
        shoppingCartModel.payment_list.clear();
        shoppingCartModel.shipping_list.clear();
        super.onDestroy();
    }

    /**
     * Each row opens its own screen with a request code (1 address, 3 shipping, 6 bonus, 4 points,
     * 7 password) that onActivityResult uses to apply the result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.balance_user:// 用户选择
                Intent addressIntent = new Intent(this, AddressManageActivity.class);
                addressIntent.putExtra("flag", 1);
                startActivityForResult(addressIntent, 1);
                break;
            case R.id.balance_dis: // 配送方式选择
                Intent intent = new Intent(this, ShippingActivity.class);
                intent.putExtra("payment", paymentJSONString);
                startActivityForResult(intent, 3);
                break;
            case R.id.balance_redPaper:// 红包 优惠券选择
                Intent bonusIntent = new Intent(this, RedPacketsActivity.class);
                // Bonuses flagged isBonusSn are dropped from bonusArray itself, not only from the
                // extra, so they stay gone until setInfo rebuilds the list.
                Iterator<BONUS> bonusIterator = bonusArray.iterator();
                while (bonusIterator.hasNext()) {
                    if (bonusIterator.next().isBonusSn) {
                        bonusIterator.remove();
                    }
                }
                bonusIntent.putExtra("bonus_array", bonusArray);
                startActivityForResult(bonusIntent, 6);
                break;
            case R.id.balance_integral:// 积分

                // Any earlier points choice is cleared and the total recomputed before the points
                // screen opens, so leaving that screen without a result leaves no points applied.
                if (integralNum != null) {
                    integralNum = null;
                    integral_num.setText("");
                    coupon.setText("-￥0");
                    integralChangedMoney = "0";
                    this.refreshTotalPrice();
                }

                Intent integralIntent = new Intent(this, IntegralActivity.class);
                integralIntent.putExtra("payment", paymentJSONString);
                startActivityForResult(integralIntent, 4);
                break;
            case R.id.balance_submit:
                // Only addway 0 requires an address and, for goods with is_showchima 1, a nonzero
                // liangti; the message asks for a size when chima is 1 and a measurement
                // otherwise. Other addway values submit the layout_set built by the last
                // checkOrder.
                if (addway == 0) {
                    if (shoppingCartModel.address == null) {
                        AlertDialog dialog = new AlertDialog(this, "请输入收货地址");
                        dialog.show();
                        return;
                    }
                    StringBuffer sb = new StringBuffer();
                    for (GOODS_SHIP_LIST ship : shoppingCartModel.balance_goods_list) {
                        for (GOODS_LIST goods : ship.cart_goods) {
                            if (goods.is_showchima == 1 && goods.liangti == 0) {
                                AlertDialog dialog = new AlertDialog(this, goods.chima == 1 ? "请选择尺码" : "请输入量体");
                                dialog.show();
                                return;
                            }
                            if (sb.length() > 0) {
                                sb.append("**");
                            }
                            sb.append(goods.goods_id + "@@" + goods.liangti);
                        }
                    }
                    layout_set = sb.toString();
                }
                if (payment == null) {
                    AlertDialog dialog = new AlertDialog(this, "请选择支付方式");
                    dialog.show();
                    return;
                }

                // Wallet payment needs a password first; the order is submitted from
                // onActivityResult request 7, not here.
                if ("balance".equalsIgnoreCase(payment.pay_code)) {
                    final Intent passwordIntent = new Intent(this, InputPasswordActivity.class);
                    startActivityForResult(passwordIntent, 7);
                    overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
                    break;
                }

                blanceSubmit();
                break;
        }
    }

    /**
     * Puts the bonus_id of each checked bonus into a JSON array and hands it, with all chosen
     * options, to flowDone, whose FLOW_DOWN response is handled in OnMessageResponse. It reads
     * payment.pay_id, so a payment must be set before this is called.
     */
    protected void blanceSubmit() {
        JSONArray bonusJSONArray = new JSONArray();

        for (BONUS bonus : bonusArray) {
            if (bonus.isCheck)
                bonusJSONArray.put(bonus.bonus_id);
        }

        shoppingCartModel.flowDone(payment.pay_id, bonusJSONArray, integralNum, inv_type, inv_payee,
                inv_content, passwd_wallet, total_price_show,
                shoppingCartModel.rec_id, shoppingCartModel.topic_id, addway, layout_set, null, null);
    }

    /**
     * Returns false only for a payment with is_cod "1" paired with a shipping whose support_cod is
     * "0"; if either argument is null the pair is accepted.
     */
    public boolean checkCashOnDeliverOk(PAYMENT payment1, SHIPPING shipping1) {
        if (payment1 == null || shipping1 == null) {
            return true;
        }

        if (payment1.is_cod.equals("1") && shipping1.support_cod.equals("0"))
            return false;
        return true;
    }

    /**
     * Rebuilds the whole page from the model after a successful CHECKORDER or FLOW_INIT response,
     * resetting both totals to the goods amount so refreshTotalPrice at the end re-applies the
     * deductions.
     */
    public void setInfo() {
        totalGoodsPrice = 0;

        paymentJSONString = shoppingCartModel.orderInfoJsonString;

        if (shoppingCartModel.address == null) {
            name.setText("请输入收货地址");
        } else {
            name.setText(shoppingCartModel.address.consignee);
            phoneNum.setText(shoppingCartModel.address.mobile);
            StringBuffer sbf = new StringBuffer();
            sbf.append(shoppingCartModel.address.province_name + " ");
            sbf.append(shoppingCartModel.address.city_name + " ");
            sbf.append(shoppingCartModel.address.district_name + " ");
            sbf.append(shoppingCartModel.address.address);
            address.setText(sbf.toString());
        }

        totalGoodsPrice = (float) shoppingCartModel.balancePrice.amount;
        total_price_show = totalGoodsPrice;

        // Old rows are removed first so repeated responses do not stack duplicate goods views.
        balance_goods.removeAllViews();
        for (int i = 0; i < shoppingCartModel.balance_goods_list.size(); i++) {

            // Inflated without a parent and then added with explicit params, which is what gives
            // each group its 10dp top margin.
            BalanceGoods item = (BalanceGoods) LayoutInflater.from(this).inflate(R.layout.balance_goods, null);
            item.bindData(shoppingCartModel.balance_goods_list.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, Utility.dip2px(this, 10), 0, 0);
            balance_goods.addView(item, params);
            // Measurement controls are shown only for addway 0, matching the check made at submit.
            if (addway == 0) {
                for (BalanceGoods.GoodsItem gitem : item.getGoodsItemList()) {
                    gitem.showMeasure();
                }
            }
        }
        balance_goods_money.setText(shoppingCartModel.balancePrice.format_goods_price);


        //bonus info
        try {
            // The bonus list is rebuilt only when allow_use_bonus is "1" and the array is
            // non-empty; otherwise bonusArray keeps its old content. A missing allow_use_bonus key
            // throws, which skips only this block.
            JSONObject jo = new JSONObject(shoppingCartModel.orderInfoJsonString);
            String bonus_in = jo.getString("allow_use_bonus");
            JSONArray dataJsonArray = jo.optJSONArray("bonus");
            if (bonus_in.equals("1") && dataJsonArray != null && dataJsonArray.length() > 0) {
                // Saving the checked flags by bonus_id lets a bonus the user selected stay
                // selected after the server resends the list.
                HashMap<String, Boolean> selectMap = new HashMap<String, Boolean>();
                for (BONUS b : bonusArray) {
                    selectMap.put(b.bonus_id, b.isCheck);
                }
                bonusArray.clear();
                for (int i = 0, size = dataJsonArray.length(); i < size; ++i) {
                    BONUS item = BONUS.fromJson(dataJsonArray.optJSONObject(i));
                    if (selectMap.containsKey(item.bonus_id))
                        item.isCheck = selectMap.get(item.bonus_id);
                    bonusArray.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Loop order decides the default payment. With no earlier choice, alipaymobile is taken
        // first and balance overrides it when the wallet qualifies; an earlier choice found in the
        // list wins and stops the loop. E.g. no earlier choice, list [alipaymobile, balance] and a
        // qualifying wallet end on balance; an earlier wxpay still in the list ends on wxpay.
        try {
            JSONObject jo = new JSONObject(paymentJSONString);

            int allow_use_integral = jo.optInt("allow_use_integral", 0);
            if (allow_use_integral == 1) {
                integral.setVisibility(View.VISIBLE);
            } else {
                integral.setVisibility(View.GONE);
            }
            String your_surplus = jo.optString("your_surplus");
            payTypeAdapter.setSurplus_format(your_surplus);

            PAYMENT p_old = payment;
            boolean passwd_wallet_set = jo.optInt("passwd_wallet_set") == 1;
            // The larger of the two totals is compared with the surplus; an unparsable surplus
            // counts as 0, so any positive total makes the wallet fall short.
            boolean lessMoney = (Math.max(totalGoodsPrice, total_price_show) > (float) Util.string2Double(your_surplus, 0));
            boolean isBalance = passwd_wallet_set && !lessMoney;
            for (PAYMENT p : shoppingCartModel.payment_list) {

                if (payment == null && "alipaymobile".equals(p.pay_code)) {
                    payment = p;
                }

                if (isBalance && "balance".equals(p.pay_code)) {
                    payment = p;
                }

                if (p_old != null && p_old.pay_code.equals(p.pay_code)) {
                    payment = p;
                    break;
                }
            }

            // All flags are cleared before the chosen one is set, so the adapter marks only that
            // payment.
            for (PAYMENT p : shoppingCartModel.payment_list) {
                p.isSelect = false;
            }
            if (payment != null)
                payment.isSelect = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The shared container is hidden only when both the bonus and points rows are hidden.
        if (redPaper.getVisibility() == View.GONE && integral.getVisibility() == View.GONE)
            ((View) redPaper.getParent()).setVisibility(View.GONE);
        else
            ((View) redPaper.getParent()).setVisibility(View.VISIBLE);

        // The discount row is shown only for a positive prefer_fee.
        if (shoppingCartModel.balancePrice.prefer_fee > 0) {
            ((View) balance_prefer.getParent()).setVisibility(View.VISIBLE);
            balance_prefer.setText("-" + shoppingCartModel.balancePrice.format_prefer_fee);
        } else {
            ((View) balance_prefer.getParent()).setVisibility(View.GONE);
        }

        this.refreshTotalPrice();

        payTypeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls read it.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        intent.getAction();
    }

    /**
     * Builds layout_set from each goods' current liangti and asks the model to re-check the order;
     * the CHECKORDER response refreshes the page. It runs at creation, after the address (1),
     * shipping (3) and wallet password (101) screens return, and after a measurement event.
     */
    private void checkOrder() {
        StringBuffer sb = new StringBuffer();
        for (GOODS_SHIP_LIST ship : shoppingCartModel.balance_goods_list) {
            for (GOODS_LIST goods : ship.cart_goods) {
                if (sb.length() > 0) {
                    sb.append("**");
                }
                sb.append(goods.goods_id + "@@" + goods.liangti);
            }
        }
        layout_set = sb.toString();
        shoppingCartModel.checkOrder(addway, isWXAppInstalled, layout_set);
    }

    /**
     * Dispatches on the URL suffix. For CHECKORDER, a kept shipping is swapped for the new object
     * with the same id so later reads see fresh data, and error 10001 opens the add-address screen
     * with request 1, whose return triggers checkOrder; any other failure closes the screen.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ProtocolConst.CHECKORDER)) {
            STATUS res_status = STATUS.fromJson(jo.optJSONObject("status"));
            if (res_status.succeed == 1) {
                boolean exist = false;
                if (shipping != null) {
                    for (SHIPPING ship : shoppingCartModel.shipping_list) {
                        if (shipping.shipping_id.equals(ship.shipping_id)) {
                            exist = true;
                            shipping = ship;
                            dis_type.setText(shipping.shipping_name);
                            break;
                        }
                    }
                }
                if (!exist) {
                    shipping = null;
                    dis_type.setText("");
                }
                payment = payTypeAdapter.getSelectPayMent();

                this.setInfo();
            } else if (res_status.error_code == 10001) {
                Intent intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("balance", 1);
                startActivityForResult(intent, 1);
            } else {
                this.finish();
            }
        }

        if (url.endsWith(ProtocolConst.FLOW_INIT)) {
            STATUS res_status = STATUS.fromJson(jo.optJSONObject("status"));
            if (res_status.succeed == 1) {
                // The adapter's current selection becomes the earlier choice that setInfo tries to
                // keep.
                payment = payTypeAdapter.getSelectPayMent();
                this.setInfo();
            } else if (res_status.error_code == 10001) {
                Intent intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("balance", 1);
                startActivityForResult(intent, 1);
            } else {
                this.finish();
            }
        } else if (url.endsWith(ProtocolConst.FLOW_DOWN)) {// 产生订单
            //*************订单产生成功
            JSONObject json = jo.getJSONObject("data");
            // order_sn is kept because payResult puts it in the web page opened for addway 2 and
            // 3.
            JSONObject orderObject = json.optJSONObject("order_info");
            this.order_info = ORDER_INFO.fromJson(orderObject);
            order_sn = json.optString("order_sn");
            // Cash on delivery needs no payment step and reports result 2; a wallet payment
            // reports 1. The app payments return through request 1000, and the web payments
            // through the Alipay web event.
            if (order_info.pay_code.equals("cod")) {
                payResult(2);
            } else if ("balance".equals(order_info.pay_code)) {
                payResult(1);
            } else if ("wxpay".equals(order_info.pay_code)) {
                Intent intent = new Intent(this, WXPayActivity.class);
                intent.putExtra("order_info", order_info.toJson().toString());
                startActivityForResult(intent, 1000);
            } else if ("alipay".equals(order_info.pay_code)) {
                Intent intent = new Intent(this, PayWebActivity.class);
                intent.putExtra("pay_more", 1);
                intent.putExtra("order_id", order_info.order_id);
                startActivity(intent);
            } else if ("alipaymobile".equals(order_info.pay_code)) {
                Intent intent = new Intent(this, AlixPayActivity.class);
                intent.putExtra("order_info", order_info.toJson().toString());
                startActivityForResult(intent, 1000);
            } else if ("umspay".equals(order_info.pay_code)) {
                Intent intent = new Intent(this, PayWebActivity.class);
                intent.putExtra("pay_code", order_info.pay_code);
                intent.putExtra("order_id", order_info.order_id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PayResultActivity.class);
                intent.putExtra("result", 2);
                startActivity(intent);
                // The other ways end in payResult, which closes this screen: the app payments
                // through request 1000, the web payments through the web pay event.
                finish();
            }
        } else if (url.endsWith(ProtocolConst.CHECKSHIPPING)) {
            // A shipping-check response leads straight to order submission.
            blanceSubmit();
        } else if (url.endsWith(ProtocolConst.CART_TIME)) {
            // Remaining seconds are the model's diff_time minus the service time in milliseconds
            // divided by 1000, e.g. diff_time 1000300 at 1000000000 ms gives 300, shown as
            // "05:00".
            int lastTime = (int) (shoppingCartModel.diff_time - (MyTime.getCurrentServiceTime() / 1000));
            resetClock(lastTime);
        }
    }

    /**
     * Result 0 shows a failure dialog and keeps the screen open so the user can retry; any other
     * code opens the follow-up screen for addway 2 or 3 (an order web page) or 0 (the result
     * screen with goods and total), then finishes. Other addway values just finish.
     */
    private void payResult(int result) {
        if (result == 0) {
            AlertDialog dialog = new AlertDialog(this, "支付失败！");
            dialog.show();
        } else {
            if(addway==2||addway==3){
              	Intent intent = new Intent(this, WebViewActivity.class);
        		intent.putExtra("weburl", Config.serviceUrl()+"/wx/ordersubmit.php?act=dobh&allpay_sn="+order_sn);
        		startActivity(intent);
            }
            if (addway == 0) {
                Intent intent = new Intent(this, PayResultActivity.class);
                intent.putExtra("addway", 0);
                intent.putExtra("result", result);
                intent.putExtra("goods_list", shoppingCartModel.balance_goods_list);
                intent.putExtra("total_price", total_price_show);
                startActivity(intent);

            }
            finish();
        }

    }

    /**
     * The shown fee is the shipping fee plus the payment's pay_fee only when paying cash on
     * delivery, e.g. 10 shipping and a 2 fee give "+" with 12 formatted.
     */
    private void resetFees() {
        double fee = shoppingCartModel.balancePrice.shipping_fee;
        if (payment != null && payment.pay_fee != null && !payment.pay_fee.isEmpty() && "cod"
                .equals(payment.pay_code)) {
            fee += Double.valueOf(payment.pay_fee);
        }
        fees.setText("+" + Util.formatePrice(fee));
    }

    @SuppressWarnings({"unchecked", "unused"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The address screen's return re-checks the order whatever its result, since the model's
        // address may have changed.
        if (requestCode == 1) {
            this.checkOrder();
        } else if (requestCode == 3) {
            if (data != null) {
                String shippingString = data.getStringExtra("shipping");
                try {
                    // Invalid JSON throws before the assignment, so the previous shipping stays.
                    JSONObject shippingJSONObject = new JSONObject(shippingString);
                    shipping = SHIPPING.fromJson(shippingJSONObject);
                    dis_type.setText(shipping.shipping_name);
                    this.refreshTotalPrice();
                    this.checkOrder();
                } catch (JSONException e) {
                }
            }
        } else if (requestCode == 4) {
            if (data != null) {
                integralNum = data.getStringExtra("input");
                Resources resource = getBaseContext().getResources();
                String use = resource.getString(R.string.use);
                String inte = resource.getString(R.string.integral);
                // Shows the point count between the "use" and "integral" resource strings.
                integral_num.setText(use + integralNum + inte);

                integralChangedMoney = data.getStringExtra("bonus");
                integralChangedMoneyFormated = data.getStringExtra("bonus_formated");
                coupon.setText("-" + integralChangedMoneyFormated);
                this.refreshTotalPrice();
            }
        } else if (requestCode == 5) {
            if (data != null) {
                // Invoice fields are kept only for flowDone; nothing on screen shows them.
                inv_type = data.getStringExtra("inv_type");
                inv_content = data.getStringExtra("inv_content");
                inv_payee = data.getStringExtra("inv_payee");
            }
        } else if (requestCode == 6) {
            // This branch runs even without data, then recomputes the bonus sum from the current
            // bonusArray.
            double bonusMoney = 0;
            if (data != null)
                try {
                    ArrayList<BONUS> bonus_array = (ArrayList<BONUS>) data.getSerializableExtra("bonus_array");
                    if (bonus_array != null)
                        bonusArray = bonus_array;
                } catch (Exception e) {

                }
            for (BONUS bonus : bonusArray) {
                if (bonus.isCheck) {
                    bonusMoney += Util.string2Double(bonus.type_money, 0);
                }
            }
            // The small threshold treats a float sum near zero as no bonus; the yuan sign is
            // stripped because the format string adds its own unit.
            if (bonusMoney > 0.0001)
                redPaper_name.setText(String.format("已抵用%s元", Util.formatePrice(bonusMoney).replace("￥", "")));
            else
                redPaper_name.setText("");
            bonus_text.setText("-" + Util.formatePrice(bonusMoney));
            this.refreshTotalPrice();
        } else if (requestCode == 7) {
            // Only result code 1 from the password screen submits; the password is cleared right
            // after the call.
            if (1 == resultCode && data != null) {
                passwd_wallet = data.getStringExtra("password");
                blanceSubmit();
                passwd_wallet = null;
            }
        } else if (requestCode == 1000) {
            // The app payment screens report their outcome as the result code.
            payResult(resultCode);
        } else if (requestCode == 101) {
            // Re-checking after wallet password setup refreshes passwd_wallet_set, which the
            // balance row depends on.
            checkOrder();
        }
    }

    /**
     * Total is goods minus points money minus checked bonuses plus the cash-on-delivery fee,
     * floored at 0: 100 - 5 - 10 + 2 gives 87, while 10 - 15 gives 0. The fee line is refreshed
     * with it.
     */
    void refreshTotalPrice() {
        total_price_show = totalGoodsPrice;
        if (integralChangedMoney != null && integralChangedMoney.length() > 0) {
            total_price_show -= Float.valueOf(integralChangedMoney);
        }

        for (BONUS bonus : bonusArray) {
            if (bonus.isCheck) {
                total_price_show -= Util.string2Double(bonus.type_money, 0);
            }
        }

        if (payment != null && payment.pay_fee != null && !payment.pay_fee.isEmpty() && "cod"
                .equals(payment.pay_code)) {
            total_price_show += Float.valueOf(payment.pay_fee);
        }

        if (total_price_show < 0) {
            total_price_show = 0;
        }
        totalPriceTextView.setText(Util.formatePrice(total_price_show));
        resetFees();
    }

    /**
     * Tapping balance is refused with a dialog when no wallet password is set (its button opens
     * password setup with request 101) or when the surplus is below the larger total; an
     * unparsable surplus throws and is also refused. An accepted tap collapses the group, marks
     * the payment and recomputes the total, since the fee depends on the method. It always returns
     * false.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        PAYMENT payment = (PAYMENT) payTypeAdapter.getChild(groupPosition, childPosition);
        if ("balance".equalsIgnoreCase(payment.pay_code)) {
            try {
                JSONObject jo = new JSONObject(paymentJSONString);

                String your_surplus = jo.optString("your_surplus");
                boolean passwd_wallet_set = jo.optInt("passwd_wallet_set") == 1;

                if (!passwd_wallet_set) {
                    final MyDialog dialog = new MyDialog(BalanceActivity.this, null, getString(R.string.payment_notsetpassword));
                    dialog.negative.setVisibility(View.GONE);
                    dialog.positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BalanceActivity.this, PacketPasswordActivity.class);
                            intent.putExtra("type", 0);
                            startActivityForResult(intent, 101);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return false;
                }

                if ((Math.max(totalGoodsPrice, total_price_show) > Float.valueOf(your_surplus))) {
                    AlertDialog dialog = new AlertDialog(BalanceActivity.this, getString(R.string.payment_lackmoney));
                    dialog.show();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        parent.collapseGroup(groupPosition);

        for (PAYMENT p : shoppingCartModel.payment_list) {
            p.isSelect = false;
        }
        if (payment != null)
            payment.isSelect = true;
        // The parameter-free field must be set explicitly because the local variable shadows it.
        this.payment = payment;

        this.refreshTotalPrice();
        return false;
    }

}
