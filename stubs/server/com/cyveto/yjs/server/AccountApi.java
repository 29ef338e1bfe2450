// Stand-in for the shop server: login by SMS code, the account, its settings, referrals, version.
package com.cyveto.yjs.server;

import static com.cyveto.yjs.server.ShopServer.fail;
import static com.cyveto.yjs.server.ShopServer.ok;
import static com.cyveto.yjs.server.ShopServer.page;

import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.server.ShopServer.Req;
import com.cyveto.yjs.server.Store.Order;
import com.cyveto.yjs.server.Store.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi {

    static boolean validMobile(String m) {
        return m.matches("1\\d{10}");
    }

    static void register(ShopServer s) {
        final Store st = s.store;

        // A logged-in user who gives no number gets the code on the number bound to the account.
        s.route(ProtocolConst.SMS_SEND, false, r -> {
            String m = r.str("mobile").isEmpty() && r.user != null ? r.user.mobile : r.str("mobile");
            if (!validMobile(m)) {
                return fail(1, "请输入正确的手机号码");
            }
            st.sendSms(m);
            if (r.user != null) {
                r.user.codeMobile = m;
            }
            return ok(null);
        });

        s.route(ProtocolConst.LOGIN, false, r -> {
            String m = r.str("mobile");
            if (!validMobile(m)) {
                return fail(1, "请输入正确的手机号码");
            }
            if (!st.checkSms(m, r.str("mobile_code"))) {
                return fail(2, "验证码错误");
            }
            return loggedIn(st, r, st.userByMobile(m, true));
        });

        s.route(ProtocolConst.SIGNIN, false, r -> {
            User u = st.userByName(r.str("user_name"));
            if (u == null || u.password.isEmpty() || !u.password.equals(Store.oneWay(r.str("password")))) {
                return fail(3, "用户名或密码错误");
            }
            return loggedIn(st, r, u);
        });

        s.route(ProtocolConst.USERINFO, true, r -> ok(user(st, r.user)));

        s.route(ProtocolConst.NICKNAME_MODIFY, true, r -> {
            String n = r.str("nickname").trim();
            if (n.isEmpty() || n.length() > 20) {
                return fail(1, "昵称格式不正确");
            }
            r.user.nickname = n;
            return ok(null);
        });

        s.route(ProtocolConst.PASSWORD_INFO, true, r -> ok(new JSONObject()
                .put("user_password", r.user.password.isEmpty() ? 0 : 1)
                .put("funds_password", r.user.walletPwd.isEmpty() ? 0 : 1)));

        s.route(ProtocolConst.CUPPASS_SET, true, r -> setPassword(st, r, true, false));
        s.route(ProtocolConst.CUPPASS_MODIFY, true, r -> setPassword(st, r, true, true));
        s.route(ProtocolConst.LOGINPASS_MODIFY, true, r -> setPassword(st, r, false, true));

        s.route(ProtocolConst.SETTING_INFO, true, r -> ok(new JSONObject().put("user_id", String.valueOf(r.user.id))
                .put("user_name", r.user.name).put("email", r.user.email).put("mobile_phone", r.user.mobile)
                .put("password_empty", r.user.password.isEmpty() ? 1 : 0)
                .put("passwd_wallet_empty", r.user.walletPwd.isEmpty() ? 1 : 0).put("privacy", r.user.privacy)));

        s.route(ProtocolConst.SETTING_CHECKCODE, true, r -> {
            String m = r.str("mobile");
            if (!validMobile(m)) {
                return fail(1, "请输入正确的手机号码");
            }
            st.sendSms(m);
            return ok(null);
        });

        s.route(ProtocolConst.SETTING_BINDMOBILE, true, r -> {
            String m = r.str("mobile");
            User other = st.usersByMobile.get(m);
            if (!r.user.password.isEmpty() && !r.user.password.equals(Store.oneWay(r.str("password")))) {
                return fail(3, "登录密码错误");
            }
            if (other != null && other != r.user) {
                return fail(4, "该手机号已被绑定");
            }
            if (!st.checkSms(m, r.str("code"))) {
                return fail(2, "验证码错误");
            }
            st.usersByMobile.remove(r.user.mobile);
            r.user.mobile = m;
            st.usersByMobile.put(m, r.user);
            return ok(null);
        });

        s.route(ProtocolConst.SETTING_SETMAIL, true, r -> {
            String e = r.str("email").trim();
            if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail(1, "邮箱格式不正确");
            }
            r.user.email = e;
            return ok(null);
        });

        s.route(ProtocolConst.SETTING_MODIFYPASSWORD, true, r -> {
            if (!r.user.password.isEmpty() && !r.user.password.equals(Store.oneWay(r.str("old_password")))) {
                return fail(3, "原密码错误");
            }
            String p = r.str("new_password");
            if (!p.matches("\\w{6,20}")) {
                return fail(1, "密码为6-20位字母、数字或下划线");
            }
            r.user.password = Store.oneWay(p);
            st.endSessions(r.user);
            return ok(null);
        });

        // The user is known: the code goes to the mobile bound to the account.
        s.route(ProtocolConst.GETBACK_CHECKUSERNAME, false, r -> {
            User u = st.userByName(r.str("user_name"));
            if (u == null || u.mobile.isEmpty()) {
                return fail(5, u == null ? "用户不存在" : "该用户未绑定手机");
            }
            st.sendSms(u.mobile);
            return ok(new JSONObject().put("mobile", Store.mask(u.mobile)));
        });

        s.route(ProtocolConst.GETBACK_GETCODE, false, r -> {
            User u = st.userByName(r.str("user_name"));
            if (u == null) {
                return fail(5, "用户不存在");
            }
            st.sendSms(u.mobile);
            return ok(new JSONObject().put("mobile", Store.mask(u.mobile)));
        });

        s.route(ProtocolConst.GETBACK_CHECKCODE, false, r -> {
            User u = st.userByName(r.str("user_name"));
            String c = u == null ? null : st.smsCodes.get(u.mobile);
            return c != null && c.equals(r.str("code")) ? ok(null) : fail(2, "验证码错误");
        });

        s.route(ProtocolConst.GETBACK_UPDATEPWD, false, r -> {
            User u = st.userByName(r.str("user_name"));
            String p = r.str("password");
            if (u == null) {
                return fail(5, "用户不存在");
            }
            if (!p.equals(r.str("confirm_password"))) {
                return fail(6, "两次输入的密码不一致");
            }
            if (!p.matches("\\w{6,20}")) {
                return fail(1, "密码为6-20位字母、数字或下划线");
            }
            if (!st.checkSms(u.mobile, r.str("code"))) {
                return fail(2, "验证码错误");
            }
            u.password = Store.oneWay(p);
            st.endSessions(u);
            return ok(null);
        });

        // Sharing earns points once, for a logged-in user, and the purchase code of a topic behind one.
        s.route(ProtocolConst.SHARE_CALL_BACK, false, r -> {
            String msg = "", code = "";
            if (r.user != null && !r.user.shareRewarded) {
                r.user.shareRewarded = true;
                int pts = st.settings.optInt("share_points");
                r.user.points += pts;
                msg = "分享成功，获得" + pts + "积分";
                for (JSONObject t : Store.list(st.seed, "topics")) {
                    if (code.isEmpty() && !t.optString("code").isEmpty()) {
                        code = t.optString("code");
                        msg += "和专题“" + t.optString("title") + "”的抢购码" + code;
                    }
                }
            }
            return ok(new JSONObject().put("msg", msg).put("code", code));
        });

        s.route(ProtocolConst.RECOMMEND_MEMBER, true, r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (User u : st.users.values()) {
                if (u.referrer == r.user) {
                    int n = 0;
                    double amount = 0;
                    for (Order o : st.orders) {
                        if (o.user == u && !o.recharge && !"unconfirmed".equals(o.state) && !"canceled".equals(o.state)) {
                            n++;
                            amount += o.goodsAmount;
                        }
                    }
                    l.add(new JSONObject().put("reg_user_id", String.valueOf(u.id)).put("reg_user_name", Store.mask(u.mobile))
                            .put("reg_time", String.valueOf(u.regTime / 1000)).put("reg_time_format", Store.date(u.regTime))
                            .put("reg_orderscount", String.valueOf(n)).put("goods_amount_format", Store.yuan(amount)));
                }
            }
            return page(r, l);
        });

        s.route(ProtocolConst.RECOMMEND_MEMBER_RE, true, r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : r.user.commissions) {
                if (c.optString("reg_user_id").equals(r.str("reg_user_id"))) {
                    long t = c.optLong("time");
                    l.add(new JSONObject().put("subledgertime", String.valueOf(t / 1000)).put("subledgertime_format", Store.date(t))
                            .put("order_sn", c.optString("order_sn"))
                            .put("order_amount", Store.money(c.optDouble("order_amount")))
                            .put("order_amount_format", Store.yuan(c.optDouble("order_amount")))
                            .put("re_amount", Store.money(c.optDouble("re_amount")))
                            .put("re_amount_format", Store.yuan(c.optDouble("re_amount"))));
                }
            }
            return page(r, l);
        });

        s.route(ProtocolConst.VERSION, false, r -> ok(new JSONObject().put("version", st.settings.optString("version"))
                .put("version_code", st.settings.optInt("version_code"))
                .put("url", r.base + "/download/yjs.apk").put("desc", "当前已是最新版本")));
    }

    /**
     * A form of 密码管理 for the cabinet (wallet) or the login password: the old one where it is
     * changed, the new one (plain or MD5), and the SMS code sent to the account's number, or to the
     * number given when none is bound.
     */
    static JSONObject setPassword(Store st, Req r, boolean cabinet, boolean change) throws JSONException {
        User u = r.user;
        String p = r.str(change ? "new_pass" : "password");
        if (change && !(cabinet ? u.walletPwd : u.password).equals(Store.oneWay(r.str("old_pass")))) {
            return fail(3, "原密码错误");
        }
        if (!p.matches("\\w{6,20}|[0-9a-f]{32}")) {
            return fail(1, "密码为6-20位字母、数字或下划线");
        }
        if (!st.checkSms(u.mobile.isEmpty() ? u.codeMobile : u.mobile, r.str("sms_code"))) {
            return fail(2, "验证码错误");
        }
        if (cabinet) {
            u.walletPwd = Store.oneWay(p);
        } else {
            u.password = Store.oneWay(p);
        }
        return ok(null);
    }

    /** A new session for the user: data {session{uid,sid,euid}, user}, and the ECS_ID/login cookies. */
    static JSONObject loggedIn(Store st, Req r, User u) throws JSONException {
        String sid = st.newSession(u);
        r.setCookie("ECS_ID", sid);
        r.setCookie("login", String.valueOf(u.id));
        JSONObject session = new JSONObject().put("uid", String.valueOf(u.id)).put("sid", sid)
                .put("euid", Integer.toString(u.id, 36));
        return ok(new JSONObject().put("session", session).put("user", user(st, u)));
    }

    static JSONObject user(Store st, User u) throws JSONException {
        int awaitPay = 0, awaitShip = 0, shipped = 0, finished = 0, gifts = 0;
        for (Order o : st.orders) {
            if (o.user != u || o.deleted || o.recharge) {
                continue;
            }
            switch (o.state) {
                case "unconfirmed": awaitPay++; break;
                case "await_ship": awaitShip++; break;
                case "shipped": shipped++; break;
                case "finished": finished++; break;
                default: break;
            }
            if (o.addway == 1 && "await_ship".equals(o.state)) {
                gifts++;
            }
        }
        int rank = u.points >= 5000 ? 3 : u.points >= 1000 ? 2 : 1;
        return new JSONObject().put("id", String.valueOf(u.id)).put("name", u.name).put("nickname", u.nickname)
                .put("mobile", u.mobile).put("collection_num", String.valueOf(u.collects.size()))
                .put("order_num", new JSONObject().put("await_pay", awaitPay).put("await_ship", awaitShip)
                        .put("shipped", shipped).put("finished", finished))
                .put("rank_name", rank == 3 ? "金卡会员" : rank == 2 ? "银卡会员" : "普通会员").put("rank_level", rank)
                .put("rank_points", String.valueOf(u.points)).put("pay_points", String.valueOf(u.points))
                .put("offline_points", "0").put("user_type", 0)
                .put("awaithandlenum", awaitPay + shipped).put("awaitpackagenum", gifts);
    }
}
