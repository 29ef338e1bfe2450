// Stand-in for the shop server: the web pages the app opens (wx/h5 pages, forum, third-party login
// callback, pay page) as plain HTML, and the back office steps as pages.
package com.cyveto.yjs.server;

import com.cyveto.yjs.server.ShopServer.Req;
import com.cyveto.yjs.server.Store.Order;
import com.cyveto.yjs.server.Store.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

class WebPages {

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The page at this path, or null when there is none. */
    static String page(Req r, String path) throws JSONException {
        Store st = r.server.store;
        String q = r.query.getOrDefault("page", r.query.getOrDefault("part", ""));
        User u = r.user;
        if (path.startsWith("/connect/")) {
            return connect(st, r, path);
        }
        if (path.startsWith("/admin/")) {
            String act = path.substring(7), id = r.str("id");
            String err = r.server.admin(act, id);
            return html("后台处理", err == null ? "<p>已处理：" + esc(act) + " " + esc(id) + "</p>" : "<p>" + esc(err) + "</p>");
        }
        switch (path) {
            case "/wx/share.php":
                return html("定制商城", "<p>好友邀请您加入，注册即得新人红包。</p><form action=\"/wx/register.php\">"
                        + "<input type=\"hidden\" name=\"uid\" value=\"" + esc(r.str("uid")) + "\"/>"
                        + "手机号<input name=\"mobile\"/> 验证码<input name=\"code\"/>"
                        + "<button name=\"act\" value=\"sms\">获取验证码</button><button name=\"act\" value=\"reg\">注册</button></form>");
            case "/wx/register.php":
                return register(st, r);
            case "/wx/article.php":
                return "help".equals(q) ? html("帮助中心", "<p>下单后可在\"我的订单\"查看进度；如需退货请在订单详情中申请。</p>")
                        : html("关于我们", "<p>专业服饰定制商城，确保正品。</p>");
            case "/wx/luck.php":
                return html("幸运抽奖", "<p>活动暂未开始，敬请期待。</p>");
            case "/wx/message.php":
                return html("我的消息", u == null ? login() : "<p>您有" + u.leavewords.size() + "条留言。</p>");
            case "/wx/search.php":
                return html("订单查询", "<form action=\"/wx/search.php\">订单号<input name=\"sn\"/><button>查询</button></form>"
                        + (r.str("sn").isEmpty() ? "" : orderSummary(st, r.str("sn"), null)));
            case "/wx/gift.php": {
                if (u == null) {
                    return html("我的礼包", login());
                }
                StringBuilder b = new StringBuilder();
                for (Order o : st.orders) {
                    if (o.user == u && o.addway == 1 && !o.deleted) {
                        b.append("<li>").append(o.sn).append(" ").append(OrderApi.STATE_TEXT.get(o.state)).append("</li>");
                    }
                }
                return html("我的礼包", b.length() == 0 ? "<p>暂无礼包</p>" : "<ul>" + b + "</ul>");
            }
            case "/wx/privacy.php": {
                if (u == null) {
                    return html("隐私设置", login());
                }
                if (!r.str("set").isEmpty()) {
                    u.privacy = Math.max(0, Math.min(2, r.num("set")));
                }
                String[] names = {"公开", "仅好友可见", "禁止查看"};
                StringBuilder b = new StringBuilder("<p>当前：" + names[u.privacy] + "</p>");
                for (int i = 0; i < 3; i++) {
                    b.append("<p><a href=\"/wx/privacy.php?set=").append(i).append("\">").append(names[i]).append("</a></p>");
                }
                return html("隐私设置", b.toString());
            }
            case "/wx/ordersubmit.php":
                return html("订单提交成功", orderSummary(st, r.str("allpay_sn"), u)
                        + "<p><a href=\"?appflag=exit_to_order\">查看订单</a></p>");
            case "/wx/flow.php":
                return gift(st, r);
            case "/wx/templates/app_apply_order.html":
                return html("申请提货", "<p>请在\"我的衣柜\"中选择商品申请提货。</p><p><a href=\"?appflag=closewindow\">返回</a></p>");
            case "/h5/index.php":
                return h5(st, r, q);
            case "/bbs/index.php":
            case "/bbs/forum.php": {
                JSONObject b = r.num("brand_id") > 0 ? st.brands.get(r.num("brand_id")) : null;
                return html(b == null ? "商城社区" : b.optString("name") + " 社区", "<p>暂无帖子，快来发表第一篇吧。</p>");
            }
            case "/download/yjs.apk":
                return html("下载", "<p>当前版本 " + st.settings.optString("version") + "</p>");
            default:
                return null;
        }
    }

    static String login() {
        return "<p>请先<a href=\"?appflag=login\">登录</a></p>";
    }

    static String orderSummary(Store st, String sn, User u) {
        for (Order o : st.orders) {
            if (o.sn.equals(sn) && (u == null || o.user == u)) {
                return "<p>订单号：" + o.sn + "</p><p>状态：" + OrderApi.STATE_TEXT.get(o.state) + "</p><p>金额："
                        + Store.yuan(o.amount) + "</p>";
            }
        }
        return "<p>没有找到该订单</p>";
    }

    /** The web pay page: this stand-in takes no money and reports the payment as not made. */
    static String payPage(Req r, Order o) {
        return html("订单支付", "<p>订单号：" + o.sn + "</p><p>应付金额：" + Store.yuan(o.amount) + "</p><p>支付方式："
                + o.payName + "</p><p>支付未完成</p><p><a href=\"" + r.base
                + "/wx/pay.php?appflag=alipaycallback&parameter=0\">返回</a></p>");
    }

    /** Sign-up from a share link: the sharing user becomes the new user's referrer. */
    static String register(Store st, Req r) throws JSONException {
        String m = r.str("mobile");
        if (!AccountApi.validMobile(m)) {
            return html("注册", "<p>请输入正确的手机号码</p>");
        }
        if ("sms".equals(r.str("act"))) {
            st.sendSms(m);
            return html("注册", "<p>验证码已发送</p>");
        }
        if (st.usersByMobile.containsKey(m)) {
            return html("注册", "<p>该手机号已注册，请直接登录</p>");
        }
        if (!st.checkSms(m, r.str("code"))) {
            return html("注册", "<p>验证码错误</p>");
        }
        User u = st.userByMobile(m, true);
        u.referrer = st.users.get(r.num("uid"));
        return html("注册成功", "<p>注册成功，请下载App并用手机号登录。</p>");
    }

    /** /connect/{provider}/index.php asks to authorise; callback.php signs in, its first div holding the reply. */
    static String connect(Store st, Req r, String path) throws JSONException {
        String[] parts = path.split("/");
        String provider = parts.length > 2 ? parts[2] : "";
        if (path.endsWith("/index.php")) {
            String openid = r.str("openid").isEmpty() ? Long.toHexString(Store.RANDOM.nextLong()) : r.str("openid");
            return html("授权登录", "<p>本商城将获得您的公开信息</p><p><a href=\"/connect/" + esc(provider)
                    + "/callback.php?openid=" + esc(openid) + "\">授权并登录</a></p>");
        }
        if (!path.endsWith("/callback.php") || r.str("openid").isEmpty()) {
            return null;
        }
        String key = provider + ":" + r.str("openid");
        User u = st.usersByMobile.get(key);
        if (u == null) {
            u = st.userByMobile(key, true);
            u.mobile = "";
            u.name = provider + u.id;
        }
        JSONObject reply = AccountApi.loggedIn(st, r, u);
        reply.getJSONObject("data").remove("user");
        return "<html><head><meta charset=\"utf-8\"></head><body><div>" + reply + "</div></body></html>";
    }

    static String gift(Store st, Req r) {
        for (Order o : st.orders) {
            if (o.sn.equals(r.str("allpay_sn")) && o.addway == 1
                    && o.lines.get(0).optString("gift_key").equals(r.str("key"))) {
                return html("好友送您一份礼物", "<p>" + esc(o.postscript) + "</p><p>" + esc(o.lines.get(0).optString("name"))
                        + "</p><p>状态：" + OrderApi.STATE_TEXT.get(o.state) + "</p>");
            }
        }
        return html("礼包", "<p>礼包不存在或已失效</p>");
    }

    /** The h5 pages: measurements, promotion, taking goods out of the wardrobe, sharing. */
    static String h5(Store st, Req r, String part) throws JSONException {
        User u = r.user;
        switch (part) {
            case "tgoods":
                if ("body".equals(r.str("do"))) {
                    String back = r.str("body_ret_url").isEmpty() ? "?appflag=measure" : r.str("body_ret_url");
                    if (u == null) {
                        return html("填写量体数据", login());
                    }
                    if (r.num("height") > 0 && r.num("weight") > 0) {
                        JSONObject m = new JSONObject().put("id", st.newId()).put("goods_id", r.num("current_goods_id"))
                                .put("height", r.num("height")).put("weight", r.num("weight"));
                        u.measures.add(m);
                        return html("量体数据已保存", "<p>身高" + m.optInt("height") + "cm 体重" + m.optInt("weight") + "kg</p><p><a href=\""
                                + esc(back) + "&amp;layout_set=" + r.num("current_goods_id") + "@@" + m.optInt("id") + "\">返回订单</a></p>");
                    }
                    return html("填写量体数据", "<form action=\"/h5/index.php\"><input type=\"hidden\" name=\"part\" value=\"tgoods\"/>"
                            + "<input type=\"hidden\" name=\"do\" value=\"body\"/><input type=\"hidden\" name=\"current_goods_id\" value=\""
                            + r.num("current_goods_id") + "\"/><input type=\"hidden\" name=\"body_ret_url\" value=\"" + esc(back) + "\"/>"
                            + "身高<input name=\"height\"/> 体重<input name=\"weight\"/><button>保存</button></form>");
                }
                return takeGoods(st, r, u);
            case "measure":
                return html("我的量体数据", u == null ? login() : "<p>暂无量体数据</p>");
            case "promotion": {
                JSONObject g = st.goods.get(r.num("goods_id"));
                JSONObject sp = g == null ? null : st.special(g.optInt("brand"));
                return html("促销活动", g == null ? "<p>商品不存在</p>" : "<p>" + esc(g.optString("name")) + "</p><p>"
                        + (sp == null || g.optInt("promote") != 1 ? "暂无促销" : sp.optString("zhekou") + "折起，限时特惠") + "</p>");
            }
            case "share":
                return html("分享给好友", "<p>把衣柜里的好物分享给好友吧。</p><p><a href=\"?appflag=share_wx&share_url="
                        + r.base + "/wx/share.php?page=home\">分享到微信</a></p>");
            case "tmoney":
                return cashOut(st, r, u);
            default:
                return html("定制商城", "<p>页面建设中</p>");
        }
    }

    /** Sells wardrobe goods back at the current price (code goods_sn@@@number@@@attr_id); with confirm=1 the money goes to the wallet. */
    static String cashOut(Store st, Req r, User u) throws JSONException {
        if (u == null) {
            return html("变现", login());
        }
        String[] c = r.str("code").split("@@@");
        int goodsId, n, attr;
        try {
            goodsId = Integer.parseInt(c[0].replace("YJS", ""));
            n = Integer.parseInt(c[1]);
            attr = Integer.parseInt(c[2]);
        } catch (RuntimeException e) {
            return html("变现", "<p>参数错误</p>");
        }
        JSONObject g = st.goods.get(goodsId);
        List<JSONObject> entries = WalletApi.cup(u).get(goodsId);
        int have = 0;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            have += entries.get(i).optInt("attr_id") == attr ? entries.get(i).optInt("number") : 0;
        }
        if (g == null || n < 1 || have < n || WalletApi.cashOutEnd(st, entries) < System.currentTimeMillis()) {
            return html("变现", "<p>衣柜中没有可变现的该商品</p>");
        }
        double amount = Store.price(g, attr) * n;
        String what = esc(g.optString("name")) + " " + esc(Store.attrName(g, attr)) + " x" + n;
        if (!"1".equals(r.str("confirm"))) {
            return html("变现", "<p>" + what + "</p><p>变现金额：" + Store.yuan(amount) + "</p><p><a href=\"/h5/index.php?part=tmoney&code="
                    + esc(r.str("code")) + "&confirm=1\">确认变现</a></p>");
        }
        for (JSONObject e : entries) {
            int take = e.optInt("attr_id") == attr ? Math.min(n, e.optInt("number")) : 0;
            e.put("number", e.optInt("number") - take);
            n -= take;
        }
        u.balance += amount;
        WalletApi.log(u, "+" + Store.money(amount), "衣柜商品变现 " + g.optString("name"), "1");
        return html("变现成功", "<p>" + what + "</p><p>" + Store.yuan(amount) + "已存入钱包</p>");
    }

    /** Takes goods out of the wardrobe: with confirm=1 a pickup order (order_way 4) is placed. */
    static String takeGoods(Store st, Req r, User u) throws JSONException {
        if (u == null) {
            return html("申请提货", login());
        }
        int goodsId = r.num("goods_id"), attr = r.num("attr_id"), n = Math.max(1, r.num("number"));
        JSONObject g = st.goods.get(goodsId);
        List<JSONObject> entries = WalletApi.cup(u).get(goodsId);
        int have = 0;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            have += entries.get(i).optInt("attr_id") == attr ? entries.get(i).optInt("number") : 0;
        }
        if (g == null || have < n) {
            return html("申请提货", "<p>衣柜中该商品数量不足</p>");
        }
        if (WalletApi.presaleEnd(st, g) > System.currentTimeMillis()) {
            return html("申请提货", "<p>该商品为预售阶段，暂不能提货</p>");
        }
        JSONObject addr = OrderApi.defaultAddress(u);
        if (!"1".equals(r.str("confirm"))) {
            return html("申请提货", "<p>" + esc(g.optString("name")) + " " + esc(Store.attrName(g, attr)) + " x" + n + "</p><p>收货地址："
                    + (addr == null ? "请先在App中添加收货地址" : esc(OrderApi.fullAddress(addr))) + "</p>"
                    + (addr == null ? "" : "<p><a href=\"/h5/index.php?part=tgoods&goods_id=" + goodsId + "&attr_id=" + attr
                    + "&number=" + n + "&confirm=1\">确认提货</a></p>"));
        }
        if (addr == null) {
            return html("申请提货", "<p>请先添加收货地址</p>");
        }
        int left = n;
        for (JSONObject c : entries) {
            if (c.optInt("attr_id") == attr && left > 0) {
                int take = Math.min(left, c.optInt("number"));
                c.put("number", c.optInt("number") - take);
                left -= take;
            }
        }
        Order o = new Order();
        o.id = st.newId();
        o.sn = "TH" + System.currentTimeMillis() / 1000 + o.id;
        o.user = u;
        o.time = System.currentTimeMillis();
        o.addway = 4;
        o.address = addr;
        o.state = "await_ship";
        JSONObject ship = Store.list(st.seed, "shippings").get(0);
        o.shippingId = ship.optInt("id");
        o.shippingName = ship.optString("name");
        o.shippingCode = ship.optString("code");
        o.payCode = "";
        o.payName = "";
        o.lines.add(new JSONObject().put("rec_id", st.newId()).put("goods_id", goodsId).put("name", g.optString("name"))
                .put("attr_id", attr).put("attr", g.optString("attr") + ":" + Store.attrName(g, attr)).put("number", n)
                .put("price", Store.price(g, attr)).put("comment_id", 0).put("from_cup", true));
        st.orders.add(o);
        return html("提货申请已提交", "<p>提货单号：" + o.sn + "</p><p><a href=\"?appflag=exit_to_order\">查看订单</a></p>");
    }
}
