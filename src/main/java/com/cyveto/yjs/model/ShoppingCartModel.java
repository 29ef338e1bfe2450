/*
 * Keeps the client's copy of the cart and of the checkout being prepared, and sends every cart and
 * order request. cartList, featchCarTime and clearCar update goods_list, goods_num and diff_time.
 * checkOrder and flowInit share the checkout reply, which refills the address, price, goods,
 * payment and shipping fields. flowDone places the order and then re-reads the cart. callback and
 * OnMessageResponse adjust this state on failed replies before the replies go further.
 */
package com.cyveto.yjs.model;

import android.content.Context;
import android.view.Gravity;

import com.cyveto.yjs.protocol.ADDRESS;
import com.cyveto.yjs.protocol.BALANCE_PRICE;
import com.cyveto.yjs.protocol.GOODS_LIST;
import com.cyveto.yjs.protocol.GOODS_SHIP_LIST;
import com.cyveto.yjs.protocol.PAYMENT;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.SHIPPING;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart and the checkout, one for the app: the last one constructed is what getInstance()
 * returns. It lives as long as the app, so it works on the application context and shows no wait
 * dialog; an invalid session reads as an empty cart and opens no login screen. Listeners hear of
 * every cart and checkout reply, but only of a successful order; a refused one shows its reason.
 */
public class ShoppingCartModel extends ApiModel {

    private static ShoppingCartModel instance;

    /** Goods in the cart; negative until the cart has been read. */
    public int goods_num = -1;
    /** When the cart's hold ends, in server epoch seconds; 0 or less when not known. */
    public long diff_time;
    public ArrayList<GOODS_LIST> goods_list = new ArrayList<GOODS_LIST>();

    /** The checkout being prepared (CHECKORDER / FLOW_INIT); orderInfoJsonString is its raw data. */
    public ArrayList<GOODS_SHIP_LIST> balance_goods_list = new ArrayList<GOODS_SHIP_LIST>();
    public ArrayList<PAYMENT> payment_list = new ArrayList<PAYMENT>();
    public ArrayList<SHIPPING> shipping_list = new ArrayList<SHIPPING>();
    /** null when the user has no address. */
    public ADDRESS address;
    public BALANCE_PRICE balancePrice;
    public String orderInfoJsonString;
    /** The cart lines checked out (comma separated) and their topic. */
    public String rec_id;
    public String topic_id;

    public static ShoppingCartModel getInstance() {
        return instance;
    }

    public ShoppingCartModel(Context context) {
        super(context.getApplicationContext());
        toLogin = false;
        // Set in the constructor, so getInstance() stays null until the first ShoppingCartModel is
        // built.
        instance = this;
    }

    /** Reads the cart: its lines, count and hold time. */
    public void cartList() {
        post(ProtocolConst.CART_LIST, json(), false, true, jo -> {
            JSONObject data = jo.optJSONObject("data");
            // read clears goods_list first, so the list matches this reply exactly; a reply
            // without goods_list leaves it empty.
            read(goods_list, data.optJSONArray("goods_list"), GOODS_LIST::fromJson);
            diff_time = data.optLong("diff_time");
            // optInt gives 0 when goods_num is missing, and that also ends the negative
            // not-yet-read state.
            goods_num = data.optInt("goods_num");
        });
    }

    /** The count for the home screen's badge, read only when someone is logged in. */
    public void homeCartList() {
        // An empty uid means no one is logged in. The badge is zeroed locally and no request is
        // sent, so listeners hear nothing in that case.
        if ("".equals(SESSION.getInstance().uid)) {
            goods_num = 0;
        } else {
            cartList();
        }
    }

    public void featchCarTime() {
        post(ProtocolConst.CART_TIME, json(), false, false, jo -> {
            // Only the hold time is refreshed here; goods_list keeps its last contents even when
            // goods_num is zeroed below.
            diff_time = jo.optJSONObject("data").optLong("diff_time");
            // No hold time means nothing is held.
            if (diff_time <= 0) {
                goods_num = 0;
            }
        });
    }

    /** Empties the cart, as when its hold time has run out. */
    public void clearCar() {
        // The local cart is reset only inside the reply handler, so the old lines, count and hold
        // time stay until a reply arrives.
        post(ProtocolConst.CART_CLEAR, json(), false, false, jo -> {
            goods_list.clear();
            diff_time = 0;
            goods_num = 0;
        });
    }

    /**
     * addway 0 for oneself, 1 as a gift, 2 to keep in store; layout_set is
     * "goods_id@@liangti**goods_id@@liangti". Error 10001 means an address is needed.
     */
    public void checkOrder(int addway, boolean isWXAppInstalled, String layout_set) {
        // is_wx goes as 1 or 0, not as a boolean. Example layout_set for goods 12 with liangti 3
        // and goods 15 with liangti 0: "12@@3**15@@0".
        post(ProtocolConst.CHECKORDER, json("addway", addway, "is_wx", isWXAppInstalled ? 1 : 0, "layout_set", layout_set),
                false, true, checkout);
    }

    public void flowInit(boolean isWXAppInstalled) {
        // Shares the checkout reply with checkOrder, so either call refills the same checkout
        // fields and the later reply wins.
        post(ProtocolConst.FLOW_INIT, json("is_wx", isWXAppInstalled ? 1 : 0), false, true, checkout);
    }

    public void flowDone(String pay_id, JSONArray bonus_ids, String integral, String inv_type, String inv_payee,
                         String inv_content, String passwd_wallet, float total, String rec_id, String topic_id,
                         int addway, String layout_set, String buy_mobile, HashMap<String, String> extra) {
        // This convenience form always places the order at FLOW_DOWN.
        flowDone(ProtocolConst.FLOW_DOWN, pay_id, bonus_ids, integral, inv_type, inv_payee, inv_content, passwd_wallet,
                total, rec_id, topic_id, addway, layout_set, buy_mobile, extra);
    }

    /** Places the order at url (FLOW_DOWN, or FLOW_DOWN2 for a gift); extra adds its keys. Reply data {order_info, order_sn, key}. */
    public void flowDone(String url, String pay_id, JSONArray bonus_ids, String integral, String inv_type,
                         String inv_payee, String inv_content, String passwd_wallet, float total, String rec_id,
                         String topic_id, int addway, String layout_set, String buy_mobile,
                         HashMap<String, String> extra) {
        JSONObject json = json("pay_id", pay_id, "bonus", bonus_ids, "integral", integral, "inv_type", inv_type,
                "inv_payee", inv_payee, "inv_content", inv_content, "passwd_wallet", passwd_wallet, "total", total,
                "rec_id", rec_id, "topic_id", topic_id, "addway", addway, "layout_set", layout_set,
                "buy_mobile", buy_mobile);
        try {
            // A null extra iterates an empty map. The extra keys go in after the fixed ones, so
            // one with the same name, e.g. "total", replaces the fixed value. If a put throws, the
            // loop stops and the order is still sent with the keys added so far.
            for (Map.Entry<String, String> e : extra == null ? new HashMap<String, String>().entrySet() : extra.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
        }
        // The order takes its goods out of the cart.
        post(url, json, false, false, jo -> cartList());
    }

    /**
     * Used by both checkOrder and flowInit. read clears and refills every list, so nothing from an
     * earlier checkout mixes with this one.
     */
    private final Reply checkout = jo -> {
        JSONObject data = jo.optJSONObject("data");
        // The whole data object is kept as text alongside the parsed fields.
        orderInfoJsonString = data.toString();
        // A reply without an address sets address to null.
        address = ADDRESS.fromJson(data.optJSONObject("address"));
        balancePrice = BALANCE_PRICE.fromJson(data.optJSONObject("total"));
        read(balance_goods_list, data.optJSONArray("goods_list"), GOODS_SHIP_LIST::fromJson);
        // A re-check keeps the payment the user picked.
        String picked = null;
        // The earlier pick is read before payment_list is refilled, because read clears the list.
        // If several payments are selected, the last one wins; if none is, picked stays null.
        for (PAYMENT p : payment_list) {
            picked = p.isSelect ? p.pay_code : picked;
        }
        read(payment_list, data.optJSONArray("payment_list"), PAYMENT::fromJson);
        // Example: alipay was picked and the new list is [wxpay, alipay], so alipay is selected
        // again. If alipay is gone, or picked is null, nothing is selected.
        for (PAYMENT p : payment_list) {
            p.isSelect = p.pay_code.equals(picked);
        }
        read(shipping_list, data.optJSONArray("shipping_list"), SHIPPING::fromJson);
        // optString gives an empty string, never null, when rec_id or topic_id is missing.
        rec_id = data.optString("rec_id");
        topic_id = data.optString("topic_id");
    };

    @Override
    public void callback(String url, JSONObject jo, AjaxStatus status, boolean toLogin, Task retry) {
        // super runs first, so its handling is done before any toast is shown.
        super.callback(url, jo, status, toLogin, retry);
        STATUS st = null;
        try {
            // A reply that cannot be parsed leaves st null and shows no toast.
            st = parseSTATUS(jo);
        } catch (JSONException e) {
        }
        // endsWith matches the path at the end of the full request URL. Only a failed order
        // placement shows error_desc, centred; failed cart and checkout replies show nothing here.
        if ((url.endsWith(ProtocolConst.FLOW_DOWN) || url.endsWith(ProtocolConst.FLOW_DOWN2)) && st != null && st.succeed != 1) {
            ToastView toast = new ToastView(mContext, st.error_desc);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both adjustments happen before super.OnMessageResponse, so whatever it passes the reply
        // on to already sees them.
        STATUS st = parseSTATUS(jo);
        // A cart that can't be read shows as empty.
        if (url.endsWith(ProtocolConst.CART_LIST) && (st == null || st.succeed != 1)) {
            goods_num = 0;
        }
        // 10001: the user has no address (any more).
        if (st != null && st.error_code == 10001) {
            // Any request's reply can carry 10001, not just a checkout's, so address is cleared
            // whichever URL replied.
            address = null;
        }
        super.OnMessageResponse(url, jo, status);
    }

    /**
     * Clears list, then appends one item per element; a null array leaves it empty. optJSONObject
     * gives null for an element that is not an object, and that null goes to item.fromJson.
     */
    private static <T> void read(ArrayList<T> list, JSONArray array, Item<T> item) throws JSONException {
        list.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(item.fromJson(array.optJSONObject(i)));
        }
    }
}
