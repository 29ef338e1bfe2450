// Stand-in for the shop server: cart and its hold time, addresses, checkout, orders, payment,
// refunds, tracking, and the back office steps (shipping, refund handling).
package com.cyveto.yjs.server;

import static com.cyveto.yjs.server.ShopServer.fail;
import static com.cyveto.yjs.server.ShopServer.ok;
import static com.cyveto.yjs.server.ShopServer.page;

import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.server.ShopServer.Req;
import com.cyveto.yjs.server.Store.Order;
import com.cyveto.yjs.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderApi {

    static final int NO_ADDRESS = 10001;

    static void register(ShopServer s) {
        final Store st = s.store;

        // ---- cart ----
        s.route(ProtocolConst.CART_LIST, true, r -> {
            // Looking at the cart leaves a "buy now" that was not ordered: checkout takes the cart again.
            r.user.buyNowFlow = false;
            List<JSONObject> cart = cart(st, r.user);
            JSONArray lines = new JSONArray();
            int n = 0;
            double amount = 0;
            for (JSONObject l : cart) {
                lines.put(cartLine(st, r, l));
                n += l.optInt("number");
                amount += lineAmount(st, l);
            }
            return ok(new JSONObject().put("goods_list", lines).put("goods_num", n)
                    .put("diff_time", cart.isEmpty() ? 0 : r.user.cartExpiry / 1000)
                    .put("total", new JSONObject().put("goods_number", n).put("goods_amount", Store.money(amount))
                            .put("formated_goods_amount", Store.yuan(amount))));
        });

        s.route(ProtocolConst.CARTCREATE, true, r -> {
            JSONObject line = newLine(st, r);
            if (!line.has("goods_id")) {
                return fail(line.optInt("code"), line.optString("desc"));
            }
            List<JSONObject> cart = cart(st, r.user);
            for (JSONObject l : cart) {
                if (l.optInt("goods_id") == line.optInt("goods_id") && l.optInt("attr_id") == line.optInt("attr_id")) {
                    int n = l.optInt("number") + line.optInt("number");
                    if (n > st.stock(st.goods.get(l.optInt("goods_id")), l.optInt("attr_id"))) {
                        return fail(3, "库存不足");
                    }
                    l.put("number", n);
                    line = null;
                    break;
                }
            }
            if (line != null) {
                cart.add(line);
            }
            touchCart(st, r.user);
            return ok(null);
        });

        s.route(ProtocolConst.CART_BUY, true, r -> {
            JSONObject line = newLine(st, r);
            if (!line.has("goods_id")) {
                return fail(line.optInt("code"), line.optString("desc"));
            }
            r.user.buyNow = line;
            r.user.buyNowFlow = true;
            return ok(new JSONObject().put("rec_id", line.optString("rec_id")));
        });

        s.route(ProtocolConst.CART_UPDATE, true, r -> {
            JSONObject l = findLine(st, r.user, r.num("rec_id"));
            int n = r.num("new_number") > 0 ? r.num("new_number") : r.num("number");
            if (l == null) {
                return fail(1, "购物车中没有该商品");
            }
            if (n < 1 || n > st.stock(st.goods.get(l.optInt("goods_id")), l.optInt("attr_id"))) {
                return fail(3, "库存不足");
            }
            l.put("number", n);
            touchCart(st, r.user);
            return ok(null);
        });

        s.route(ProtocolConst.CART_UPDATE_GOODSATTR, true, r -> {
            JSONObject l = findLine(st, r.user, r.num("rec_id"));
            if (l == null) {
                return fail(1, "购物车中没有该商品");
            }
            if (l.optInt("number") > st.stock(st.goods.get(l.optInt("goods_id")), r.num("attr_id"))) {
                return fail(3, "库存不足");
            }
            l.put("attr_id", r.num("attr_id"));
            return ok(null);
        });

        s.route(ProtocolConst.CART_DELETE, true, r -> {
            JSONArray ids = r.arr("rec_id");
            boolean removed = false;
            for (int i = 0; i < ids.length(); i++) {
                final int id = ids.optInt(i);
                removed |= cart(st, r.user).removeIf(l -> l.optInt("rec_id") == id);
            }
            r.user.buyNowFlow = false;
            return removed ? ok(null) : fail(1, "购物车中没有该商品");
        });

        s.route(ProtocolConst.CART_CLEAR, true, r -> {
            r.user.cart.clear();
            r.user.buyNowFlow = false;
            return ok(null);
        });

        s.route(ProtocolConst.CART_TIME, true, r -> ok(new JSONObject()
                .put("diff_time", cart(st, r.user).isEmpty() ? 0 : r.user.cartExpiry / 1000)));

        // ---- addresses ----
        s.route(ProtocolConst.ADDRESS_LIST, true, r -> ok(Store.arr(r.user.addresses)));
        s.route(ProtocolConst.ADDRESS_ADD, true, r -> {
            JSONObject a = new JSONObject().put("address_id", String.valueOf(st.newId())).put("id", "");
            String err = fillAddress(st, r, a);
            if (err != null) {
                return fail(1, err);
            }
            a.put("id", a.optString("address_id"));
            r.user.addresses.add(a);
            if (r.user.addresses.size() == 1 || r.num("default") == 1 || r.num("is_default") == 1) {
                setDefault(r.user, a.optString("address_id"));
            }
            return ok(a);
        });
        s.route(ProtocolConst.ADDRESS_DELETE, true, r -> {
            JSONObject a = address(r.user, r.str("address_id"));
            if (a == null) {
                return fail(2, "地址不存在");
            }
            r.user.addresses.remove(a);
            if (a.optInt("default_address") == 1 && !r.user.addresses.isEmpty()) {
                setDefault(r.user, r.user.addresses.get(0).optString("address_id"));
            }
            return ok(null);
        });
        s.route(ProtocolConst.ADDRESS_SETDEFAULT, true, r -> address(r.user, r.str("address_id")) == null
                ? fail(2, "地址不存在") : ok(setDefault(r.user, r.str("address_id"))));
        s.route(ProtocolConst.REGION, false, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject reg : regionChildren(st, r.num("parent_id"))) {
                a.put(new JSONObject().put("id", reg.optInt("id")).put("name", reg.optString("name")));
            }
            return ok(a);
        });

        // ---- checkout ----
        s.route(ProtocolConst.CHECKORDER, true, r -> checkout(st, r, false));
        s.route(ProtocolConst.FLOW_INIT, true, r -> checkout(st, r, true));
        s.route(ProtocolConst.CHECKSHIPPING, true, r -> flowLines(st, r).isEmpty() ? fail(1, "购物车中没有商品") : ok(null));
        s.route(ProtocolConst.FLOW_DOWN, true, r -> done(st, r, false));
        s.route(ProtocolConst.FLOW_DOWN2, true, r -> done(st, r, true));

        // ---- orders ----
        s.route(ProtocolConst.ORDER_LIST, true, r -> {
            String type = r.str("type").isEmpty() ? "unconfirmed" : r.str("type");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                Order o = st.orders.get(i);
                if (o.user == r.user && !o.deleted && !o.recharge && (type.equals(o.state)
                        || ("finished".equals(type) && "canceled".equals(o.state)))) {
                    l.add(goodOrder(st, r, o));
                }
            }
            return page(r, l);
        });

        s.route(ProtocolConst.ORDER_LIST_PAY, true, r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                Order o = st.orders.get(i);
                if (o.user == r.user && !o.deleted && !o.recharge && "unconfirmed".equals(o.state)) {
                    l.add(new JSONObject().put("id", String.valueOf(o.id)).put("shipping_fee", Store.money(o.shippingFee))
                            .put("integral_money", Store.money(o.integralMoney)).put("bonus", Store.money(o.bonus))
                            .put("order_amount", Store.money(o.amount)).put("consignee", consignee(o, "consignee"))
                            .put("address", fullAddress(o.address)).put("mobile", consignee(o, "mobile"))
                            .put("order_info", orderInfo(o)).put("orderlist", new JSONArray().put(goodOrder(st, r, o))));
                }
            }
            return page(r, l);
        });

        s.route(ProtocolConst.ORDER_PAY, true, r -> {
            Order o = order(st, r.user, r.num("order_id"));
            return o == null ? fail(1, "订单不存在") : ok(WebPages.payPage(r, o));
        });

        s.route(ProtocolConst.ORDER_CANCLE, true, r -> cancel(st, r, false));
        s.route(ProtocolConst.ORDER_CANCLE_TAKE_GOODS, true, r -> cancel(st, r, true));

        s.route(ProtocolConst.ORDER_DELETE, true, r -> {
            Order o = order(st, r.user, r.num("order_id"));
            if (o == null) {
                return fail(1, "订单不存在");
            }
            if (!"canceled".equals(o.state) && !"finished".equals(o.state)) {
                return fail(2, "该订单不能删除");
            }
            o.deleted = true;
            return ok(null);
        });

        s.route(ProtocolConst.AFFIRMRECEIVED, true, r -> {
            Order o = order(st, r.user, r.num("order_id"));
            if (o == null || !"shipped".equals(o.state)) {
                return fail(2, "订单未发货");
            }
            finish(st, o);
            return ok(null);
        });

        // ---- payment ----
        s.route(ProtocolConst.PAY_INFO, true, r -> {
            Order o = order(st, r.user, r.num("order_id"));
            if (o == null || !"unconfirmed".equals(o.state) || o.recharge) {
                return fail(1, "订单不存在或已支付");
            }
            return ok(new JSONObject().put("order_amount", Store.money(o.amount)).put("order_sn", new JSONArray().put(o.sn))
                    .put("payment_list", payments(st, o.addway == 0, true)).put("surplus", Store.money(r.user.balance))
                    .put("surplus_format", Store.yuan(r.user.balance)).put("setpwd_flag", r.user.walletPwd.isEmpty() ? 0 : 1));
        });

        s.route(ProtocolConst.PAY_COD, true, r -> {
            Order o = order(st, r.user, r.num("order_id"));
            if (o == null || !"unconfirmed".equals(o.state) || o.recharge) {
                return fail(1, "订单不存在或已支付");
            }
            if (o.addway != 0) {
                return fail(2, "该订单不支持货到付款");
            }
            JSONObject cod = payment(st, "cod");
            o.payCode = "cod";
            o.payId = cod.optInt("id");
            o.payName = cod.optString("name");
            o.amount += cod.optDouble("fee");
            o.state = "await_ship";
            return ok(null);
        });

        s.route(ProtocolConst.BALANCE_PAY, true, r -> {
            Order o = order(st, r.user, r.num("order_id"));
            if (o == null || !"unconfirmed".equals(o.state) || o.recharge) {
                return fail(1, "订单不存在或已支付");
            }
            String err = WalletApi.spend(st, r.user, o.amount, r.str("password"), "订单 " + o.sn + " 付款");
            if (err != null) {
                return fail(2, err);
            }
            JSONObject bal = payment(st, "balance");
            o.payCode = "balance";
            o.payId = bal.optInt("id");
            o.payName = bal.optString("name");
            paid(st, o);
            return ok(null);
        });

        // Tracking answers its own plain shape: {status: 1 found / 0 none, data: [{time, context}]}.
        s.route(ProtocolConst.LOGISTICS, false, r -> {
            for (Order o : st.orders) {
                if (!o.invoiceNo.isEmpty() && o.invoiceNo.equals(r.str("invoice_no"))) {
                    return new JSONObject().put("status", 1).put("data", trace(o, "desc".equals(r.str("ord"))));
                }
            }
            for (User u : st.users.values()) {
                for (JSONObject f : u.refunds) {
                    if (f.optString("ret_invoice_no").equals(r.str("invoice_no")) && !r.str("invoice_no").isEmpty()) {
                        return new JSONObject().put("status", 1).put("data", new JSONArray().put(new JSONObject()
                                .put("time", f.optString("ret_time")).put("context", "商家已发出，" + f.optString("ret_shipping_name"))));
                    }
                }
            }
            return new JSONObject().put("status", 0).put("data", new JSONArray());
        });

        // ---- refunds ----
        s.route(ProtocolConst.REFUND_REQUEST, true, r -> {
            Order o = order(st, r.user, r.num("order_id"));
            if (o == null || !"finished".equals(o.state) || o.returned) {
                return fail(1, "该订单不能申请退货");
            }
            String type = r.str("type");
            if (!"退货".equals(type) && !"返修".equals(type)) {
                return fail(2, "请选择退货或返修");
            }
            if (r.str("reason").trim().isEmpty()) {
                return fail(3, "请填写原因");
            }
            JSONArray goods = r.arr("goods");
            StringBuilder names = new StringBuilder();
            double subtotal = 0;
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.optJSONObject(i);
                JSONObject line = g == null ? null : lineOf(o, g.optInt("rec_id"), g.optInt("goods_id"));
                int n = g == null ? 0 : g.optInt("goods_number");
                if (line == null || n < 1 || n > line.optInt("number") - line.optInt("returned")) {
                    return fail(4, "退货数量不正确");
                }
                line.put("returned", line.optInt("returned") + n);
                names.append(names.length() > 0 ? "，" : "").append(line.optString("name")).append(" x").append(n);
                subtotal += line.optDouble("price") * n;
            }
            if (names.length() == 0) {
                return fail(4, "请选择要退的商品");
            }
            o.returned = true;
            JSONObject f = new JSONObject().put("id", st.newId()).put("back_sn", "TH" + System.currentTimeMillis())
                    .put("order_id", o.id).put("order_sn", o.sn).put("user_id", String.valueOf(r.user.id)).put("case", type)
                    .put("goods", names.toString()).put("subtotal", Store.money(subtotal)).put("liyou", r.str("reason"))
                    .put("beizhu", r.str("remark")).put("add_time", Store.date(System.currentTimeMillis())).put("status", 2)
                    .put("invoice_no", r.str("express_number")).put("shipping_name", r.str("express_company"))
                    .put("receve", "").put("ret_invoice_no", "").put("ret_shipping_code", "").put("ret_shipping_name", "")
                    .put("back_money", "0.00");
            r.user.refunds.add(0, f);
            return ok(null);
        });

        s.route(ProtocolConst.REFUND_LIST, true, r -> page(r, r.user.refunds));

        s.route(ProtocolConst.REFUND_ORDERBACK, true, r -> {
            JSONObject filter = r.obj("filter"), back = r.obj("backorder");
            String type = filter == null ? "" : filter.optString("type");
            if ("orderback_shipping".equals(type)) {
                return ok(new JSONObject().put("shipping_list", st.seed.optJSONArray("express")));
            }
            JSONObject f = null;
            for (JSONObject x : r.user.refunds) {
                if (back != null && x.optInt("id") == back.optInt("id")) {
                    f = x;
                }
            }
            if (f == null) {
                return fail(1, "退货单不存在");
            }
            if ("save_shipping".equals(type)) {
                if (f.optInt("status") != 1) {
                    return fail(2, "商家尚未同意");
                }
                if (back.optString("invoice_no").trim().isEmpty() || back.optString("shipping_name").isEmpty()) {
                    return fail(3, "请填写快递公司和单号");
                }
                f.put("invoice_no", back.optString("invoice_no")).put("shipping_name", back.optString("shipping_name"))
                        .put("shipping_code", back.optString("shipping_code")).put("status", 6);
                return ok(null);
            }
            if ("affirm_shipping".equals(type)) {
                if (f.optInt("status") != 7) {
                    return fail(2, "商家尚未发货");
                }
                f.put("status", 8).put("receve", Store.date(System.currentTimeMillis()));
                return ok(null);
            }
            return fail(4, "未知操作");
        });
    }

    // ---- cart helpers ----

    /** The user's cart, emptied when its hold time has passed. */
    static List<JSONObject> cart(Store st, User u) {
        if (!u.cart.isEmpty() && System.currentTimeMillis() > u.cartExpiry) {
            u.cart.clear();
        }
        return u.cart;
    }

    static void touchCart(Store st, User u) {
        u.cartExpiry = System.currentTimeMillis() + (long) (st.settings.optDouble("cart_hold_minutes") * 60000);
        u.buyNowFlow = false;
    }

    /** A new cart line from goods_id, spec[attr ids], number; on error {code, desc}. */
    static JSONObject newLine(Store st, Req r) throws JSONException {
        JSONObject g = st.goods.get(r.num("goods_id"));
        if (g == null) {
            return new JSONObject().put("code", 1).put("desc", "商品不存在");
        }
        JSONArray spec = r.arr("spec");
        int attr = spec.length() > 0 ? spec.optInt(0) : st.defaultAttr(g);
        int n = Math.max(1, r.num("number"));
        if (Store.attrName(g, attr).isEmpty()) {
            return new JSONObject().put("code", 2).put("desc", "请选择" + g.optString("attr"));
        }
        if (n > st.stock(g, attr)) {
            return new JSONObject().put("code", 3).put("desc", "库存不足");
        }
        return new JSONObject().put("rec_id", st.newId()).put("goods_id", g.optInt("id")).put("attr_id", attr)
                .put("number", n).put("topic_id", r.str("topic_id"));
    }

    static JSONObject findLine(Store st, User u, int recId) {
        for (JSONObject l : cart(st, u)) {
            if (l.optInt("rec_id") == recId) {
                return l;
            }
        }
        return null;
    }

    static double lineAmount(Store st, JSONObject l) {
        return Store.price(st.goods.get(l.optInt("goods_id")), l.optInt("attr_id")) * l.optInt("number");
    }

    /** GOODS_LIST, one cart line as the app reads it. */
    static JSONObject cartLine(Store st, Req r, JSONObject l) throws JSONException {
        JSONObject g = st.goods.get(l.optInt("goods_id"));
        int attr = l.optInt("attr_id");
        double price = Store.price(g, attr);
        return new JSONObject().put("rec_id", l.optString("rec_id")).put("goods_id", g.optInt("id"))
                .put("goods_name", g.optString("name")).put("goods_number", l.optString("number"))
                .put("goods_price", Store.money(price)).put("formated_goods_price", Store.yuan(price))
                .put("subtotal", Store.yuan(price * l.optInt("number"))).put("market_price", Store.yuan(g.optDouble("market")))
                .put("img", Store.photo(r.base, "goods" + g.optInt("id") + "_1")).put("goods_attr_id", String.valueOf(attr))
                .put("goods_attr", new JSONArray().put(new JSONObject().put("name", g.optString("attr"))
                        .put("value", Store.attrName(g, attr))))
                .put("stock", st.stock(g, attr)).put("is_showchima", g.optInt("custom")).put("chima", 0).put("size_type", 0)
                .put("body_value", "").put("liangti", liangti(r, g.optInt("id")));
    }

    /** The user's measurement that the request's layout_set ("goods_id@@liangti**...") names for the goods, or 0. */
    static int liangti(Req r, int goodsId) {
        for (String set : r.str("layout_set").split("\\*\\*")) {
            for (JSONObject m : r.user == null ? new ArrayList<JSONObject>() : r.user.measures) {
                if (set.equals(goodsId + "@@" + m.optInt("id"))) {
                    return m.optInt("id");
                }
            }
        }
        return 0;
    }

    /** The lines being checked out: those named by rec_id, else the "buy now" line, else the cart. */
    static List<JSONObject> flowLines(Store st, Req r) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray ids = r.arr("rec_id");
        User u = r.user;
        if (u.buyNowFlow && u.buyNow != null && (ids.length() == 0 || u.buyNow.optString("rec_id").equals(ids.optString(0)))) {
            l.add(u.buyNow);
            return l;
        }
        for (JSONObject line : cart(st, u)) {
            boolean named = ids.length() == 0;
            for (int i = 0; i < ids.length(); i++) {
                named |= line.optString("rec_id").equals(ids.optString(i));
            }
            if (named) {
                l.add(line);
            }
        }
        return l;
    }

    // ---- address helpers ----

    static JSONObject address(User u, String id) {
        for (JSONObject a : u.addresses) {
            if (a.optString("address_id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    static JSONObject defaultAddress(User u) {
        for (JSONObject a : u.addresses) {
            if (a.optInt("default_address") == 1) {
                return a;
            }
        }
        return null;
    }

    static JSONObject setDefault(User u, String id) throws JSONException {
        JSONObject d = null;
        for (JSONObject a : u.addresses) {
            a.put("default_address", a.optString("address_id").equals(id) ? 1 : 0);
            d = a.optString("address_id").equals(id) ? a : d;
        }
        return d;
    }

    static List<JSONObject> regionChildren(Store st, int parent) {
        if (parent == 0) {
            return Store.list(st.seed, "regions");
        }
        List<JSONObject> todo = Store.list(st.seed, "regions");
        while (!todo.isEmpty()) {
            JSONObject x = todo.remove(0);
            if (x.optInt("id") == parent) {
                return Store.list(x, "children");
            }
            todo.addAll(Store.list(x, "children"));
        }
        return new ArrayList<JSONObject>();
    }

    static String regionName(Store st, int parent, int id) {
        for (JSONObject x : regionChildren(st, parent)) {
            if (x.optInt("id") == id) {
                return x.optString("name");
            }
        }
        return null;
    }

    /** Copies the address fields of the request into a; returns an error text, or null. */
    static String fillAddress(Store st, Req r, JSONObject a) throws JSONException {
        for (String k : new String[]{"consignee", "mobile", "address", "province", "city", "district",
                "province_name", "city_name", "district_name", "zipcode", "tel", "email"}) {
            if (r.json.has(k)) {
                a.put(k, r.str(k).trim());
            }
        }
        String p = regionName(st, 0, a.optInt("province"));
        String c = regionName(st, a.optInt("province"), a.optInt("city"));
        String d = regionName(st, a.optInt("city"), a.optInt("district"));
        if (p != null) {
            a.put("province_name", p).put("city_name", c == null ? "" : c).put("district_name", d == null ? "" : d);
        }
        if (a.optString("consignee").isEmpty()) {
            return "请填写收货人";
        }
        if (!AccountApi.validMobile(a.optString("mobile"))) {
            return "请填写正确的手机号码";
        }
        if (a.optString("province_name").isEmpty() || a.optString("address").isEmpty()) {
            return "请填写完整的地址";
        }
        return null;
    }

    static String fullAddress(JSONObject a) {
        return a == null ? "" : a.optString("province_name") + " " + a.optString("city_name") + " "
                + a.optString("district_name") + " " + a.optString("address");
    }

    // ---- checkout helpers ----

    static JSONObject payment(Store st, String code) {
        for (JSONObject p : Store.list(st.seed, "payments")) {
            if (p.optString("code").equals(code)) {
                return p;
            }
        }
        return null;
    }

    static JSONArray payments(Store st, boolean cod, boolean balance) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : Store.list(st.seed, "payments")) {
            // Recharge (balance false) offers neither the wallet nor a web payment.
            if ((cod || p.optInt("cod") == 0) && (balance || (!"balance".equals(p.optString("code")) && p.optInt("web") == 0))) {
                a.put(new JSONObject().put("pay_id", p.optString("id")).put("pay_code", p.optString("code"))
                        .put("pay_name", p.optString("name")).put("pay_fee", Store.money(p.optDouble("fee")))
                        .put("pay_fee_text", p.optDouble("fee") > 0 ? "手续费" + Store.yuan(p.optDouble("fee")) : "")
                        .put("is_cod", p.optString("cod")));
            }
        }
        return a;
    }

    /** Shipping of a group: the first way, free from 199 yuan. */
    static double shippingFee(Store st, double amount) {
        return amount >= 199 ? 0 : Store.list(st.seed, "shippings").get(0).optDouble("fee");
    }

    /** The user's red packets usable on this amount and these suppliers. */
    static List<JSONObject> usableBonuses(User u, double amount, List<Integer> suppliers) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject b : u.bonuses) {
            if (!b.optBoolean("used") && b.optLong("end") > System.currentTimeMillis() && b.optDouble("min_amount") <= amount
                    && (b.optInt("supplier") == 0 || suppliers.contains(b.optInt("supplier")))) {
                l.add(b);
            }
        }
        return l;
    }

    static JSONObject bonusJson(JSONObject b) throws JSONException {
        return new JSONObject().put("bonus_id", b.optString("bonus_id")).put("name", b.optString("name"))
                .put("use_range", b.optString("range")).put("type_money", Store.money(b.optDouble("money")))
                .put("min_amount", Store.money(b.optDouble("min_amount")))
                .put("use_end_date_formated", Store.date(b.optLong("end")).substring(0, 10));
    }

    /**
     * CHECKORDER / FLOW_INIT: what the order would be. Plain orders (addway 0) need an address.
     * FLOW_INIT opens a gift's checkout (addway 1), as FLOW_DOWN2 places it.
     */
    static JSONObject checkout(Store st, Req r, boolean gift) throws JSONException {
        int addway = gift ? 1 : r.num("addway");
        List<JSONObject> lines = flowLines(st, r);
        if (lines.isEmpty()) {
            return fail(1, "购物车中没有商品");
        }
        JSONObject addr = defaultAddress(r.user);
        if (addr == null && addway == 0) {
            return fail(NO_ADDRESS, "请添加收货地址");
        }
        Map<Integer, List<JSONObject>> groups = groups(st, lines);
        JSONArray ships = new JSONArray();
        double goodsAmount = 0, shippingFee = 0;
        for (List<JSONObject> gl : groups.values()) {
            JSONArray cg = new JSONArray();
            double amount = 0;
            int n = 0;
            for (JSONObject l : gl) {
                cg.put(cartLine(st, r, l));
                amount += lineAmount(st, l);
                n += l.optInt("number");
            }
            double fee = addway == 2 ? 0 : shippingFee(st, amount);
            String way = Store.list(st.seed, "shippings").get(0).optString("name");
            ships.put(new JSONObject().put("shipping_name", way).put("format_shipping_name", way).put("shipping_fee", fee)
                    .put("format_shipping_fee", Store.yuan(fee)).put("goods_number", n)
                    .put("format_amount", Store.yuan(amount)).put("cart_goods", cg));
            goodsAmount += amount;
            shippingFee += fee;
        }
        JSONArray bonus = new JSONArray();
        for (JSONObject b : usableBonuses(r.user, goodsAmount, new ArrayList<Integer>(groups.keySet()))) {
            bonus.put(bonusJson(b));
        }
        JSONArray shippings = new JSONArray();
        for (JSONObject sh : Store.list(st.seed, "shippings")) {
            shippings.put(new JSONObject().put("shipping_id", sh.optString("id")).put("shipping_name", sh.optString("name"))
                    .put("shipping_code", sh.optString("code")).put("support_cod", sh.optString("cod"))
                    .put("shipping_fee", Store.money(sh.optDouble("fee"))).put("format_shipping_fee", Store.yuan(sh.optDouble("fee"))));
        }
        StringBuilder recIds = new StringBuilder();
        for (JSONObject l : lines) {
            recIds.append(recIds.length() > 0 ? "," : "").append(l.optString("rec_id"));
        }
        double amount = goodsAmount + shippingFee;
        return ok(new JSONObject().put("address", addr == null ? JSONObject.NULL : addr).put("goods_list", ships)
                .put("total", new JSONObject().put("goods_price", goodsAmount).put("format_goods_price", Store.yuan(goodsAmount))
                        .put("shipping_fee", shippingFee).put("format_shipping_fee", Store.yuan(shippingFee))
                        .put("prefer_fee", 0).put("format_prefer_fee", Store.yuan(0))
                        .put("amount", amount).put("format_amount", Store.yuan(amount)))
                .put("payment_list", payments(st, addway == 0, true)).put("shipping_list", shippings)
                .put("allow_use_bonus", bonus.length() > 0 ? "1" : "0").put("bonus", bonus)
                .put("allow_use_integral", 1).put("your_integral", r.user.points)
                .put("integral_scale", st.settings.optInt("points_per_yuan"))
                .put("your_surplus", Store.money(r.user.balance)).put("passwd_wallet_set", r.user.walletPwd.isEmpty() ? 0 : 1)
                .put("rec_id", recIds.toString()).put("topic_id", lines.get(0).optString("topic_id")));
    }

    /** Lines by supplier, in order of first appearance. */
    static Map<Integer, List<JSONObject>> groups(Store st, List<JSONObject> lines) {
        Map<Integer, List<JSONObject>> m = new LinkedHashMap<Integer, List<JSONObject>>();
        for (JSONObject l : lines) {
            int sup = st.goods.get(l.optInt("goods_id")).optInt("sup");
            if (!m.containsKey(sup)) {
                m.put(sup, new ArrayList<JSONObject>());
            }
            m.get(sup).add(l);
        }
        return m;
    }

    /** FLOW_DOWN / FLOW_DOWN2: places the order and takes the payment that the server itself handles. */
    static JSONObject done(Store st, Req r, boolean gift) throws JSONException {
        User u = r.user;
        int addway = gift ? 1 : r.num("addway");
        List<JSONObject> lines = flowLines(st, r);
        if (lines.isEmpty()) {
            return fail(1, "购物车中没有商品");
        }
        JSONObject addr = defaultAddress(u);
        if (addr == null && addway == 0) {
            return fail(NO_ADDRESS, "请添加收货地址");
        }
        int topic = r.num("topic_id") > 0 ? r.num("topic_id") : lines.get(0).optInt("topic_id");
        if (topic > 0 && !ContentApi.topicOpen(st, u, topic)) {
            return fail(5, "请先输入购买码");
        }
        JSONObject pay = null;
        for (JSONObject p : Store.list(st.seed, "payments")) {
            pay = p.optString("id").equals(r.str("pay_id")) ? p : pay;
        }
        if (pay == null || ("cod".equals(pay.optString("code")) && addway != 0)) {
            return fail(2, "请选择支付方式");
        }
        double goodsAmount = 0, shippingFee = 0;
        List<Integer> sups = new ArrayList<Integer>();
        for (Map.Entry<Integer, List<JSONObject>> e : groups(st, lines).entrySet()) {
            double amount = 0;
            for (JSONObject l : e.getValue()) {
                if (l.optInt("number") > st.stock(st.goods.get(l.optInt("goods_id")), l.optInt("attr_id"))) {
                    return fail(3, st.goods.get(l.optInt("goods_id")).optString("name") + " 库存不足");
                }
                amount += lineAmount(st, l);
            }
            sups.add(e.getKey());
            goodsAmount += amount;
            shippingFee += addway == 2 ? 0 : shippingFee(st, amount);
        }
        List<JSONObject> usable = usableBonuses(u, goodsAmount, sups), chosen = new ArrayList<JSONObject>();
        JSONArray ids = r.arr("bonus");
        double bonus = 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject b = null;
            for (JSONObject x : usable) {
                b = x.optString("bonus_id").equals(ids.optString(i)) ? x : b;
            }
            if (b == null) {
                return fail(4, "红包不可用");
            }
            chosen.add(b);
            bonus += b.optDouble("money");
        }
        int points = Math.max(0, r.num("integral"));
        if (points > u.points) {
            return fail(6, "积分不足");
        }
        double integralMoney = (double) points / st.settings.optInt("points_per_yuan");
        double amount = Math.max(0, goodsAmount + shippingFee - bonus - integralMoney)
                + ("cod".equals(pay.optString("code")) ? pay.optDouble("fee") : 0);
        if ("balance".equals(pay.optString("code"))) {
            String err = WalletApi.checkSpend(u, amount, r.str("passwd_wallet"));
            if (err != null) {
                return fail(7, err);
            }
        }
        Order o = new Order();
        o.id = st.newId();
        o.sn = String.valueOf(System.currentTimeMillis() / 1000) + o.id;
        o.user = u;
        o.time = System.currentTimeMillis();
        o.addway = addway;
        o.address = addr;
        o.payId = pay.optInt("id");
        o.payCode = pay.optString("code");
        o.payName = pay.optString("name");
        JSONObject ship = Store.list(st.seed, "shippings").get(0);
        o.shippingId = ship.optInt("id");
        o.shippingName = ship.optString("name");
        o.shippingCode = ship.optString("code");
        o.goodsAmount = goodsAmount;
        o.shippingFee = shippingFee;
        o.bonus = bonus;
        o.integralMoney = integralMoney;
        o.amount = amount;
        o.postscript = gift ? r.str("postscripttofriend") : r.str("inv_content");
        for (JSONObject l : lines) {
            JSONObject g = st.goods.get(l.optInt("goods_id"));
            o.lines.add(new JSONObject().put("rec_id", st.newId()).put("goods_id", g.optInt("id")).put("name", g.optString("name"))
                    .put("attr_id", l.optInt("attr_id")).put("attr", g.optString("attr") + ":" + Store.attrName(g, l.optInt("attr_id")))
                    .put("number", l.optInt("number")).put("price", Store.price(g, l.optInt("attr_id"))).put("comment_id", 0)
                    .put("liangti", liangti(r, g.optInt("id"))));
            st.addStock(g.optInt("id"), l.optInt("attr_id"), -l.optInt("number"));
        }
        for (JSONObject b : chosen) {
            b.put("used", true).put("order_id", o.id);
        }
        u.points -= points;
        o.lines.get(0).put("points_used", points);
        u.cart.removeAll(lines);
        if (lines.contains(u.buyNow)) {
            u.buyNow = null;
        }
        u.buyNowFlow = false;
        st.orders.add(o);
        o.state = "unconfirmed";
        if ("balance".equals(pay.optString("code"))) {
            WalletApi.spend(st, u, amount, r.str("passwd_wallet"), "订单 " + o.sn + " 付款");
            paid(st, o);
        } else if ("cod".equals(pay.optString("code"))) {
            o.state = "await_ship";
        }
        JSONObject data = new JSONObject().put("order_info", orderInfo(o)).put("order_sn", o.sn);
        if (gift) {
            String key = Long.toHexString(Store.RANDOM.nextLong());
            o.lines.get(0).put("gift_key", key).put("gift_to", r.str("duixiang_id")).put("gift_note", r.str("duixiang_note"));
            data.put("key", key);
        }
        return ok(data);
    }

    /** After payment: stored ("cup") orders go to the user's wardrobe, others wait for shipping. */
    static void paid(Store st, Order o) throws JSONException {
        if (o.addway == 2) {
            for (JSONObject l : o.lines) {
                o.user.cup.add(new JSONObject().put("id", st.newId()).put("goods_id", l.optInt("goods_id"))
                        .put("attr_id", l.optInt("attr_id")).put("number", l.optInt("number")).put("price", l.optDouble("price"))
                        .put("order_sn", o.sn).put("time", System.currentTimeMillis()));
            }
            o.state = "finished";
        } else {
            o.state = "await_ship";
        }
    }

    /** Received: the buyer earns points, a referrer earns commission. */
    static void finish(Store st, Order o) throws JSONException {
        o.state = "finished";
        o.user.points += (int) o.goodsAmount;
        User ref = o.user.referrer;
        if (ref != null) {
            double c = Math.round(o.goodsAmount * st.settings.optDouble("referral_rate") * 100) / 100.0;
            ref.balance += c;
            WalletApi.log(ref, "+" + Store.money(c), "推荐会员订单 " + o.sn + " 佣金", "1");
            ref.commissions.add(new JSONObject().put("reg_user_id", String.valueOf(o.user.id)).put("time", System.currentTimeMillis())
                    .put("order_sn", o.sn).put("order_amount", o.goodsAmount).put("re_amount", c));
        }
    }

    static JSONObject cancel(Store st, Req r, boolean takeGoods) throws JSONException {
        Order o = order(st, r.user, r.num("order_id"));
        if (o == null) {
            return fail(1, "订单不存在");
        }
        if (!"unconfirmed".equals(o.state) && !"await_ship".equals(o.state)) {
            return fail(2, "订单已发货，不能取消");
        }
        if (takeGoods && r.str("reason").trim().isEmpty()) {
            return fail(3, "请填写取消原因");
        }
        boolean wasPaid = "await_ship".equals(o.state) && !"cod".equals(o.payCode);
        if (wasPaid && o.amount > 0) {
            o.user.balance += o.amount;
            WalletApi.log(o.user, "+" + Store.money(o.amount), "取消订单 " + o.sn + " 退款", "1");
        }
        for (JSONObject l : o.lines) {
            if (l.optBoolean("from_cup")) {
                o.user.cup.add(new JSONObject(l.toString()).put("id", st.newId()).put("order_sn", o.sn));
            } else {
                st.addStock(l.optInt("goods_id"), l.optInt("attr_id"), l.optInt("number"));
            }
            o.user.points += l.optInt("points_used");
        }
        for (JSONObject b : o.user.bonuses) {
            if (b.optInt("order_id") == o.id) {
                b.put("used", false).remove("order_id");
            }
        }
        o.postscript = takeGoods ? r.str("reason") : o.postscript;
        o.state = "canceled";
        return ok(null);
    }

    // ---- order shapes ----

    static Order order(Store st, User u, int id) {
        for (Order o : st.orders) {
            if (o.id == id && o.user == u && !o.deleted) {
                return o;
            }
        }
        return null;
    }

    static JSONObject lineOf(Order o, int recId, int goodsId) {
        for (JSONObject l : o.lines) {
            if (l.optInt("rec_id") == recId || (recId == 0 && l.optInt("goods_id") == goodsId)) {
                return l;
            }
        }
        return null;
    }

    static String consignee(Order o, String key) {
        return o.address == null ? "" : o.address.optString(key);
    }

    static JSONObject orderInfo(Order o) throws JSONException {
        return new JSONObject().put("order_id", o.id).put("order_sn", o.sn).put("pay_code", o.payCode)
                .put("pay_name", o.payName).put("out_trade_no", o.sn).put("subject", "订单 " + o.sn)
                .put("desc", o.lines.get(0).optString("name") + (o.lines.size() > 1 ? " 等" : ""))
                .put("order_amount", Store.money(o.amount));
    }

    /** ORDER_GOODS_LIST, one order line. */
    static JSONObject orderLine(Store st, Req r, Order o, JSONObject l) throws JSONException {
        double price = l.optDouble("price");
        JSONObject g = st.goods.get(l.optInt("goods_id"));
        return new JSONObject().put("rec_id", l.optInt("rec_id")).put("goods_id", l.optInt("goods_id"))
                .put("name", l.optString("name")).put("goods_sn", "YJS" + l.optInt("goods_id"))
                .put("img", Store.photo(r.base, "goods" + l.optInt("goods_id") + "_1"))
                .put("goods_number", l.optString("number")).put("shop_price", Store.money(g.optDouble("market")))
                .put("formated_shop_price", Store.yuan(price)).put("subtotal", Store.yuan(price * l.optInt("number")))
                .put("goods_attr", l.optString("attr")).put("product_id", l.optString("attr_id"))
                .put("comment_id", l.optInt("comment_id"))
                .put("usable_comment", "finished".equals(o.state) && !commented(st, l) ? 1 : 0)
                .put("use_back_goods_number", l.optInt("number") - l.optInt("returned"))
                .put("xijie", new JSONArray()).put("body_value", new JSONArray());
    }

    /** Whether the line's goods are commented with a follow-up already (nothing more to write). */
    static boolean commented(Store st, JSONObject l) {
        for (JSONObject c : st.comments.getOrDefault(l.optInt("goods_id"), new ArrayList<JSONObject>())) {
            if (c.optInt("id") == l.optInt("comment_id")) {
                return c.has("append");
            }
        }
        return false;
    }

    static final Map<String, String> STATE_TEXT = Map.of("unconfirmed", "待付款", "await_ship", "待发货",
            "shipped", "已发货", "finished", "已完成", "canceled", "已取消");

    /** GOODORDER, an order as the lists and the detail screen read it. */
    static JSONObject goodOrder(Store st, Req r, Order o) throws JSONException {
        JSONArray lines = new JSONArray();
        for (JSONObject l : o.lines) {
            lines.put(orderLine(st, r, o, l));
        }
        int raw = "canceled".equals(o.state) ? 2 : "unconfirmed".equals(o.state) ? 0 : "finished".equals(o.state) ? 5 : 1;
        int ship = "shipped".equals(o.state) ? 1 : "finished".equals(o.state) && o.addway != 2 ? 2 : 0;
        return new JSONObject().put("order_id", String.valueOf(o.id)).put("order_sn", o.sn).put("order_time", Store.dateSlash(o.time))
                .put("total_fee", Store.yuan(o.amount)).put("goods_amount", Store.yuan(o.goodsAmount))
                .put("formated_shipping_fee", Store.yuan(o.shippingFee)).put("formated_bonus", Store.yuan(o.bonus))
                .put("formated_integral_money", Store.yuan(o.integralMoney)).put("goods_list", lines)
                .put("order_info", orderInfo(o)).put("order_status", STATE_TEXT.get(o.state))
                .put("consignee", consignee(o, "consignee")).put("mobile", consignee(o, "mobile"))
                .put("address", fullAddress(o.address)).put("inv_payee", "").put("raw_order_status", raw)
                .put("allow_return", "finished".equals(o.state) && !o.returned && o.addway == 0 ? 1 : 0)
                .put("order_back_status", o.returned ? 1 : 0).put("shipping_id", String.valueOf(o.shippingId))
                .put("shipping_code", o.shippingCode).put("shipping_name", o.shippingName).put("invoice_no", o.invoiceNo)
                .put("shipping_status", ship).put("order_way", o.addway).put("postscript", o.postscript).put("best_time", "");
    }

    static JSONArray trace(Order o, boolean newestFirst) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        long t = o.lines.get(0).optLong("shipped_at");
        l.add(new JSONObject().put("time", Store.date(t)).put("context", "卖家已发货，" + o.shippingName + " 已揽收"));
        l.add(new JSONObject().put("time", Store.date(t + 60000)).put("context", "快件运输中"));
        if ("finished".equals(o.state)) {
            l.add(new JSONObject().put("time", Store.date(t + 120000)).put("context", "已签收，签收人：" + consignee(o, "consignee")));
        }
        JSONArray a = new JSONArray();
        for (int i = 0; i < l.size(); i++) {
            a.put(l.get(newestFirst ? l.size() - 1 - i : i));
        }
        return a;
    }

    /**
     * The shop's back office: "ship" an order (id or sn), or move a refund (id) on: "agree", "reject",
     * "receive", "refund" (money back to the wallet), "reship" (a repair sent back). Returns an error or null.
     */
    static String admin(Store st, String act, String id) throws JSONException {
        if ("ship".equals(act)) {
            for (Order o : st.orders) {
                if ((o.sn.equals(id) || String.valueOf(o.id).equals(id)) && "await_ship".equals(o.state) && o.addway != 2) {
                    o.state = "shipped";
                    o.invoiceNo = "SF" + (100000000 + o.id);
                    o.lines.get(0).put("shipped_at", System.currentTimeMillis());
                    return null;
                }
            }
            return "没有待发货的该订单";
        }
        for (User u : st.users.values()) {
            for (JSONObject f : u.refunds) {
                if (!f.optString("id").equals(id)) {
                    continue;
                }
                int s = f.optInt("status");
                if ("agree".equals(act) && s == 2) {
                    f.put("status", 1);
                } else if ("reject".equals(act) && s == 2) {
                    f.put("status", 5);
                } else if ("receive".equals(act) && s == 6) {
                    f.put("status", 3);
                } else if ("refund".equals(act) && s == 3 && "退货".equals(f.optString("case"))) {
                    double m = f.optDouble("subtotal");
                    u.balance += m;
                    WalletApi.log(u, "+" + Store.money(m), "退货单 " + f.optString("back_sn") + " 退款", "1");
                    f.put("status", 4).put("back_money", Store.money(m));
                } else if ("reship".equals(act) && s == 3 && "返修".equals(f.optString("case"))) {
                    f.put("status", 7).put("ret_invoice_no", "SF" + (200000000 + f.optInt("id"))).put("ret_shipping_code", "sf")
                            .put("ret_shipping_name", "顺丰速运").put("ret_time", Store.date(System.currentTimeMillis()));
                } else {
                    return "当前状态不能这样处理";
                }
                return null;
            }
        }
        return "没有该退货单";
    }
}
