// Stand-in for the shop server: the wallet (balance, frozen money, log, password, withdrawals,
// recharge), the bank card, red packets and coupons, and the wardrobe of stored goods.
package com.cyveto.yjs.server;

import static com.cyveto.yjs.server.ShopServer.fail;
import static com.cyveto.yjs.server.ShopServer.ok;
import static com.cyveto.yjs.server.ShopServer.page;

import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.server.Store.Order;
import com.cyveto.yjs.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WalletApi {

    static void register(ShopServer s) {
        final Store st = s.store;

        s.route(ProtocolConst.PACEKT_INFO, true, r -> {
            User u = r.user;
            double pending = 0;
            for (JSONObject w : u.withdrawals) {
                pending += w.optInt("done") == 0 ? w.optDouble("amount") : 0;
            }
            String bank = u.bank == null ? "" : u.bank.optString("bank_name");
            String num = u.bank == null ? "" : u.bank.optString("bank_num");
            String holder = u.bank == null ? "" : u.bank.optString("bank_username");
            return ok(new JSONObject().put("allprice", Store.money(u.balance + u.frozen)).put("kprice", Store.money(u.balance))
                    .put("wprice", Store.money(pending)).put("frozen_money", Store.money(u.frozen))
                    .put("bank", bank).put("bank_account", num).put("bank_name", holder)
                    .put("bank_num", num).put("bank_username", holder)
                    .put("mobile_phone", u.mobile).put("pwd_wallet", u.walletPwd.isEmpty() ? "0" : "1"));
        });

        s.route(ProtocolConst.PACEKT_PWD, true, r -> {
            User u = r.user;
            String p = r.str("passwd_wallet");
            if (r.num("type") == 1) {
                if (!u.walletPwd.isEmpty() && !u.walletPwd.equals(Store.oneWay(r.str("oldpasswd_wallet")))) {
                    return fail(3, "原交易密码错误");
                }
            } else if (!st.checkSms(u.mobile, r.str("mobile_code"))) {
                return fail(2, "验证码错误");
            }
            if (!p.matches("\\w{6,20}")) {
                return fail(1, "密码为6-20位字母、数字或下划线");
            }
            u.walletPwd = Store.oneWay(p);
            return ok(null);
        });

        s.route(ProtocolConst.PAY_LIST, true, r -> page(r, r.user.accountLog));

        s.route(ProtocolConst.RECHARGE, true, r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject w : r.user.withdrawals) {
                l.add(new JSONObject().put("times", w.optString("times")).put("type", "提现")
                        .put("value", Store.money(w.optDouble("amount"))).put("status", w.optInt("done") == 1 ? "已到账" : "处理中"));
            }
            return page(r, l);
        });

        s.route(ProtocolConst.COMMIT_RECHARGE, true, r -> {
            User u = r.user;
            double amount = r.dbl("amount");
            if (u.bank == null) {
                return fail(1, "请先绑定银行卡");
            }
            if (amount < 0.01) {
                return fail(2, "请输入提现金额");
            }
            String err = spend(st, u, amount, r.str("passwd_wallet"), "提现到 " + u.bank.optString("bank_name"));
            if (err != null) {
                return fail(3, err);
            }
            u.frozen += amount;
            u.withdrawals.add(0, new JSONObject().put("id", st.newId()).put("amount", amount).put("done", 0)
                    .put("times", Store.date(System.currentTimeMillis())));
            return ok(null);
        });

        s.route(ProtocolConst.MONEY_RECHARGE, true, r -> {
            if (!"create".equals(r.str("act"))) {
                return ok(new JSONObject().put("payment_list", OrderApi.payments(st, false, false)));
            }
            JSONObject pay = null;
            for (JSONObject p : Store.list(st.seed, "payments")) {
                pay = p.optString("id").equals(r.str("pay_id")) && p.optInt("cod") == 0
                        && !"balance".equals(p.optString("code")) ? p : pay;
            }
            double amount = r.dbl("order_amount");
            if (pay == null) {
                return fail(1, "请选择支付方式");
            }
            if (amount < 0.01) {
                return fail(2, "请输入充值金额");
            }
            Order o = new Order();
            o.id = st.newId();
            o.sn = "CZ" + System.currentTimeMillis() / 1000 + o.id;
            o.user = r.user;
            o.time = System.currentTimeMillis();
            o.recharge = true;
            o.state = "unconfirmed";
            o.payId = pay.optInt("id");
            o.payCode = pay.optString("code");
            o.payName = pay.optString("name");
            o.amount = amount;
            o.postscript = r.str("user_note");
            o.lines.add(new JSONObject().put("name", "账户充值"));
            st.orders.add(o);
            return ok(new JSONObject().put("order_info", OrderApi.orderInfo(o)));
        });

        s.route(ProtocolConst.GET_ALIPAYURL, true, r -> {
            Order o = OrderApi.order(st, r.user, r.num("order_id"));
            return o == null ? fail(1, "订单不存在") : ok(WebPages.payPage(r, o));
        });

        s.route(ProtocolConst.BANK_LIST, false, r -> {
            JSONArray a = new JSONArray();
            JSONArray banks = st.seed.optJSONArray("banks");
            for (int i = 0; i < banks.length(); i++) {
                a.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", banks.optString(i)));
            }
            return ok(a);
        });

        s.route(ProtocolConst.BANK_BIND, true, r -> {
            User u = r.user;
            if (r.num("type") == 1) {
                if (u.bank == null) {
                    return fail(1, "尚未绑定银行卡");
                }
                u.bank = null;
                return ok(null);
            }
            if (r.str("bank_name").isEmpty() || !r.str("bank_num").matches("\\d{12,19}") || r.str("bank_username").isEmpty()) {
                return fail(2, "请填写正确的银行卡信息");
            }
            if (!st.checkSms(u.mobile, r.str("mobile_code"))) {
                return fail(3, "验证码错误");
            }
            u.bank = new JSONObject().put("bank_name", r.str("bank_name")).put("bank_num", r.str("bank_num"))
                    .put("bank_username", r.str("bank_username"));
            return ok(null);
        });

        s.route(ProtocolConst.REDPAPER, true, r -> {
            boolean history = r.num("flag") == 1;
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject b : r.user.bonuses) {
                boolean expired = b.optLong("end") < System.currentTimeMillis();
                int status = b.optBoolean("used") ? 1 : expired ? 2 : 0;
                if (history == (status != 0)) {
                    l.add(new JSONObject().put("r_id", b.optString("bonus_id")).put("value", Store.money(b.optDouble("money")))
                            .put("type", b.optString("name")).put("info", "满" + Store.money(b.optDouble("min_amount")) + "元可用")
                            .put("status", status).put("use_range", b.optString("range"))
                            .put("times", Store.date(b.optLong("end")).substring(0, 10)).put("suppliers_id", b.optInt("supplier")));
                }
            }
            return page(r, l);
        });

        // Anyone sees the coupons; claiming one needs a session.
        s.route(ProtocolConst.COUPON, false, r -> {
            if ("get_bonus".equals(r.str("act"))) {
                if (r.user == null) {
                    return fail(-100, "请先登录");
                }
                JSONObject type = st.couponType(r.num("type_id"));
                if (type == null) {
                    return fail(1, "优惠券不存在");
                }
                if (hasType(r.user, type.optInt("type_id"))) {
                    return fail(2, "您已经领取过了");
                }
                st.giveBonus(r.user, type);
                return ok(null);
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            long now = System.currentTimeMillis();
            for (JSONObject c : Store.list(st.seed, "coupons")) {
                l.add(new JSONObject().put("type_id", c.optInt("type_id")).put("type_name", c.optString("name"))
                        .put("type_money", c.optDouble("money")).put("min_amount", c.optDouble("min_amount"))
                        .put("min_goods_amount", c.optDouble("min_amount")).put("use_start_date", Store.date(now).substring(0, 10))
                        .put("use_end_date", Store.date(now + c.optInt("days") * 86400000L).substring(0, 10))
                        .put("suppliers_id", c.optInt("supplier")).put("use_range", c.optString("range"))
                        .put("has_get", hasType(r.user, c.optInt("type_id")) ? 1 : 0).put("finish", 0));
            }
            return page(r, l);
        });

        s.route(ProtocolConst.BONUS_CHECK, true, r -> {
            for (JSONObject sn : Store.list(st.seed, "bonus_sn")) {
                if (sn.optString("sn").equalsIgnoreCase(r.str("bonus_sn").trim())) {
                    if (sn.optBoolean("used")) {
                        return fail(2, "该红包已被使用");
                    }
                    sn.put("used", true);
                    return ok(new JSONObject().put("bonus_info", OrderApi.bonusJson(st.giveBonus(r.user, st.couponType(sn.optInt("type_id"))))));
                }
            }
            return fail(1, "红包序列号不正确");
        });

        // The wardrobe ("cup"): goods bought to keep, by goods.
        s.route(ProtocolConst.ME_LIST, true, r -> {
            Map<Integer, List<JSONObject>> byGoods = cup(r.user);
            List<JSONObject> l = new ArrayList<JSONObject>();
            long now = System.currentTimeMillis();
            for (Map.Entry<Integer, List<JSONObject>> e : byGoods.entrySet()) {
                JSONObject g = st.goods.get(e.getKey());
                int n = 0;
                double paid = 0;
                for (JSONObject c : e.getValue()) {
                    n += c.optInt("number");
                    paid += c.optInt("number") * c.optDouble("price");
                }
                l.add(new JSONObject().put("goods_id", e.getKey()).put("goods_sn", "YJS" + e.getKey())
                        .put("goods_name", g.optString("name")).put("unitprice", Store.money(g.optDouble("price")))
                        .put("goods_img", "images/goods" + e.getKey() + "_1.png").put("sum_number", n)
                        .put("buyprice", Store.money(paid)).put("buyorno", cashOutEnd(st, e.getValue()) > now ? 1 : 0)
                        .put("bianxiantime", cashOutEnd(st, e.getValue()) / 1000).put("is_alone_sale", 1)
                        .put("gdorderid", e.getValue().get(0).optString("order_sn")).put("unit", "件").put("xgnum", 0));
            }
            return page(r, l);
        });

        s.route(ProtocolConst.ME_GOODS_DETAIL, true, r -> {
            List<JSONObject> entries = cup(r.user).get(r.num("goods_id"));
            JSONObject g = st.goods.get(r.num("goods_id"));
            if (entries == null || g == null) {
                return fail(1, "衣柜中没有该商品");
            }
            Map<Integer, Integer> byAttr = new LinkedHashMap<Integer, Integer>();
            for (JSONObject c : entries) {
                byAttr.merge(c.optInt("attr_id"), c.optInt("number"), Integer::sum);
            }
            JSONArray stock = new JSONArray();
            for (Map.Entry<Integer, Integer> e : byAttr.entrySet()) {
                stock.put(new JSONObject().put("attr_id", e.getKey()).put("attr_value", Store.attrName(g, e.getKey()))
                        .put("unitprice", Store.money(Store.price(g, e.getKey()))).put("usablenumber", e.getValue()));
            }
            long now = System.currentTimeMillis(), deliver = presaleEnd(st, g), cashEnd = cashOutEnd(st, entries);
            return ok(new JSONObject().put("goods_info", new JSONObject().put("goods_thumb", Store.img(r.base, "goods" + g.optInt("id") + "_1"))
                    .put("goods_name", g.optString("name")).put("goods_desc", CatalogueApi.desc(r, g))
                    .put("deliverydate", deliver > now ? "预售商品，" + Store.date(deliver).substring(0, 10) + "起可提货" : "提货后7天内发货"))
                    .put("stock_info", stock).put("tg_time_out", deliver > now ? 0 : 1).put("buyorno", cashEnd > now ? 1 : 0)
                    .put("buyornoMsg", cashEnd > now ? "可按现价变现，" + Store.date(cashEnd).substring(0, 10) + "止" : "已过变现期")
                    .put("goods_id", g.optInt("id")).put("goods_sn", "YJS" + g.optInt("id")));
        });
    }

    /** Goods with seed "presale_days" can be picked up only that many days after the server started. */
    static long presaleEnd(Store st, JSONObject g) {
        return st.started + g.optInt("presale_days") * 86400000L;
    }

    /** Wardrobe goods can be sold back (cashed out) for settings.cup_hold_days after the first of them was bought. */
    static long cashOutEnd(Store st, List<JSONObject> entries) {
        long first = System.currentTimeMillis();
        for (JSONObject c : entries) {
            first = Math.min(first, c.optLong("time", first));
        }
        return first + st.settings.optInt("cup_hold_days") * 86400000L;
    }

    static Map<Integer, List<JSONObject>> cup(User u) {
        Map<Integer, List<JSONObject>> m = new LinkedHashMap<Integer, List<JSONObject>>();
        for (JSONObject c : u.cup) {
            if (c.optInt("number") > 0) {
                m.computeIfAbsent(c.optInt("goods_id"), k -> new ArrayList<JSONObject>()).add(c);
            }
        }
        return m;
    }

    static boolean hasType(User u, int typeId) {
        for (JSONObject b : u == null ? new ArrayList<JSONObject>() : u.bonuses) {
            if (b.optInt("type_id") == typeId) {
                return true;
            }
        }
        return false;
    }

    /** Why the user can't pay this from the wallet, or null. */
    static String checkSpend(User u, double amount, String pwd) {
        if (u.walletPwd.isEmpty()) {
            return "请先设置交易密码";
        }
        if (!u.walletPwd.equals(Store.oneWay(pwd))) {
            return "交易密码错误";
        }
        return u.balance + 1e-9 < amount ? "余额不足" : null;
    }

    /** Takes the amount from the balance and logs it; returns an error instead when it can't. */
    static String spend(Store st, User u, double amount, String pwd, String info) throws JSONException {
        String err = checkSpend(u, amount, pwd);
        if (err == null) {
            u.balance -= amount;
            log(u, "-" + Store.money(amount), info, "0");
        }
        return err;
    }

    static void log(User u, String value, String info, String type) throws JSONException {
        u.accountLog.add(0, new JSONObject().put("times", Store.date(System.currentTimeMillis())).put("type", type)
                .put("value", value).put("info", info));
    }

    /** Back office: "payout" completes a withdrawal (id); "credit" adds money (id = "uid:amount"). */
    static String admin(Store st, String act, String id) throws JSONException {
        for (User u : st.users.values()) {
            if ("credit".equals(act) && id.startsWith(u.id + ":")) {
                double m = Double.parseDouble(id.substring(id.indexOf(':') + 1));
                u.balance += m;
                log(u, "+" + Store.money(m), "账户充值", "1");
                return null;
            }
            for (JSONObject w : u.withdrawals) {
                if ("payout".equals(act) && w.optString("id").equals(id) && w.optInt("done") == 0) {
                    w.put("done", 1);
                    u.frozen -= w.optDouble("amount");
                    return null;
                }
            }
        }
        return "没有该记录";
    }
}
