// Stand-in for the shop server: home lists, brands and specials, designers, search, goods detail,
// comments and favourites.
package com.cyveto.yjs.server;

import static com.cyveto.yjs.server.ShopServer.fail;
import static com.cyveto.yjs.server.ShopServer.ok;
import static com.cyveto.yjs.server.ShopServer.page;

import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.server.ShopServer.Req;
import com.cyveto.yjs.server.Store.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

class CatalogueApi {

    static void register(ShopServer s) {
        final Store st = s.store;

        s.route(ProtocolConst.HOMEDATA, false, r -> {
            JSONArray players = new JSONArray();
            int i = 0;
            for (JSONObject b : Store.list(st.seed, "banners")) {
                String url = b.optString("url");
                players.put(new JSONObject().put("photo", Store.photo(r.base, "banner" + (++i)))
                        .put("action", b.optString("action")).put("action_id", b.optInt("action_id"))
                        .put("url", url.startsWith("/") ? r.base + url : url).put("description", b.optString("description")));
            }
            return ok(new JSONObject().put("player", players));
        });

        // Brand specials on sale: all of them, the hot ones first by sales, or the "self" ones.
        s.route(ProtocolConst.HOME_ZHUANCHANG, false, r -> page(r, specials(st, r, null, false)));
        s.route(ProtocolConst.HOME_HOT, false, r -> {
            List<JSONObject> l = specials(st, r, null, false);
            Collections.sort(l, (a, b) -> brandSales(st, b.optInt("brand_id")) - brandSales(st, a.optInt("brand_id")));
            return page(r, l);
        });
        s.route(ProtocolConst.HOME_SELF, false, r -> page(r, specials(st, r, "self", false)));
        s.route(ProtocolConst.HOME_PERSONAL_ONSALE, true, r -> ok(Store.arr(specials(st, r, null, true))));

        s.route(ProtocolConst.HOME_WILL, false, r -> ok(will(st, r, false)));
        s.route(ProtocolConst.HOME_PERSONAL_WILLSALE, true, r -> ok(will(st, r, true)));

        s.route(ProtocolConst.HOME_FLAGSHIP, false, r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject b : st.brands.values()) {
                l.add(new JSONObject().put("goodbrand_id", b.optString("id")).put("goodbrand_name", b.optString("name"))
                        .put("goodbrand_img", Store.img(r.base, "brand" + b.optInt("id")))
                        .put("bbsurl", r.base + "/bbs/forum.php?brand_id=" + b.optInt("id")));
            }
            return page(r, l);
        });

        // Letter indexes: {"<letter>": [{brand_letter, brand_name, brand_id}]}.
        s.route(ProtocolConst.FLAGSHIP_LETTERLIST, false, r -> ok(letters(st, false)));
        s.route(ProtocolConst.HOME_BRANDS, false, r -> ok(letters(st, false)));
        s.route(ProtocolConst.SELF_LETTERLIST, false, r -> ok(letters(st, true)));

        s.route(ProtocolConst.FLAGSHIP_INTRO, false, r -> {
            JSONObject b = st.brands.get(r.num("goodbrand_id"));
            return b == null ? fail(1, "品牌不存在") : ok("<h3>" + b.optString("name") + "</h3><p>" + b.optString("intro")
                    + "</p><img src=\"" + Store.img(r.base, "brand" + b.optInt("id")) + "\"/>");
        });

        s.route(ProtocolConst.FLAGSHIP_PHOTO, false, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject g : st.goods.values()) {
                if (g.optInt("brand") == r.num("goodbrand_id")) {
                    a.put(Store.photo(r.base, "goods" + g.optInt("id") + "_1"));
                }
            }
            return ok(a);
        });

        s.route(ProtocolConst.BRANDS_LIST, false, r -> {
            JSONObject f = r.obj("filter");
            String kw = f == null ? "" : f.optString("keywords");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject b : st.brands.values()) {
                if (b.optString("name").toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT))) {
                    l.add(new JSONObject().put("brand_id", b.optString("id")).put("brand_name", b.optString("name"))
                            .put("url", Store.img(r.base, "brand" + b.optInt("id"))));
                }
            }
            return page(r, l);
        });

        s.route(ProtocolConst.CATEGORY, false, r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : Store.list(st.seed, "categories")) {
                l.add(c);
            }
            return page(r, l);
        });

        s.route(ProtocolConst.SEARCH, false, r -> page(r, search(st, r, r.obj("filter"))));
        s.route(ProtocolConst.TOPIC_LIST, false, r -> page(r, search(st, r, r.obj("filter"))));
        s.route(ProtocolConst.BRANDS_GOODS, false, r -> page(r, search(st, r, r.obj("filter"))));
        s.route(ProtocolConst.NEW_LIST, false, r -> {
            JSONObject f = r.obj("filter");
            return page(r, search(st, r, (f == null ? new JSONObject() : f).put("is_new", 1)));
        });

        s.route(ProtocolConst.GOODSLIST_FILTER, false, r -> {
            JSONObject f = new JSONObject().put("brand_id", r.str("brand_id")).put("goodbrand_id", r.str("goodbrand_id"))
                    .put("category_id", r.str("category_id")).put("keywords", r.str("keywords"));
            // A brand's list is narrowed by category, any other list by brand (the app writes the
            // picked group into category_id or brand_id); each group offers its goods' attributes.
            boolean byCat = !r.str("brand_id").isEmpty() || !r.str("goodbrand_id").isEmpty();
            TreeMap<Integer, List<JSONObject>> byGroup = new TreeMap<Integer, List<JSONObject>>();
            for (JSONObject g : st.goods.values()) {
                if (matches(st, g, f)) {
                    byGroup.computeIfAbsent(g.optInt(byCat ? "cat" : "brand"), k -> new ArrayList<JSONObject>()).add(g);
                }
            }
            JSONArray groups = new JSONArray();
            for (int id : byGroup.keySet()) {
                String name = byCat ? "" : st.brands.get(id).optString("name");
                for (JSONObject c : Store.list(st.seed, "categories")) {
                    for (JSONObject sub : Store.list(c, "children")) {
                        name = sub.optInt("id") == id && byCat ? sub.optString("name") : name;
                    }
                }
                groups.put(new JSONObject().put("group_id", id).put("group_name", name).put("count", byGroup.get(id).size())
                        .put("group_attr_list", Store.arr(attributes(byGroup.get(id)))));
            }
            return ok(groups);
        });

        s.route(ProtocolConst.GOODSLIST_FILTER2, false, r -> {
            List<JSONObject> all = new ArrayList<JSONObject>(st.goods.values());
            JSONArray attr = Store.arr(attributes(all));
            if ("goodsall".equals(r.str("act"))) {
                attr = new JSONArray().put(new JSONObject().put("attr_id", 0).put("attr_name", "规格").put("attr_values", attr));
            }
            JSONArray cats = new JSONArray();
            for (JSONObject c : Store.list(st.seed, "categories")) {
                for (JSONObject sub : Store.list(c, "children")) {
                    List<JSONObject> gs = new ArrayList<JSONObject>();
                    for (JSONObject g : all) {
                        if (g.optInt("cat") == sub.optInt("id")) {
                            gs.add(g);
                        }
                    }
                    cats.put(new JSONObject().put("cat_id", sub.optInt("id")).put("cat_name", sub.optString("name"))
                            .put("cat_attr_list", Store.arr(attributes(gs))));
                }
            }
            return ok(new JSONObject().put("cat", cats).put("attr", attr));
        });

        s.route(ProtocolConst.ZHUANCHANG_DETAIL, false, r -> {
            JSONObject sp = st.special(r.num("brand_id"));
            return sp == null ? fail(1, "专场不存在") : ok(zhuanchang(st, r, sp));
        });
        s.route(ProtocolConst.ZHUANCHANG_ADD, true, r -> {
            int id = r.num("brand_id") > 0 ? r.num("brand_id") : r.num("id");
            if (!st.brands.containsKey(id)) {
                return fail(1, "品牌不存在");
            }
            r.user.brandCollects.add(id);
            return ok(null);
        });
        s.route(ProtocolConst.ZHUANCHANG_DEL, true, r -> {
            r.user.brandCollects.remove(r.num("brand_id") > 0 ? r.num("brand_id") : r.num("id"));
            return ok(null);
        });

        s.route(ProtocolConst.DESIGNER, false, r -> {
            if ("info".equals(r.str("act"))) {
                JSONObject d = st.suppliers.get(r.num("id"));
                if (d == null) {
                    return fail(1, "设计师不存在");
                }
                JSONArray cats = new JSONArray();
                for (JSONObject c : Store.list(d, "cats")) {
                    cats.put(new JSONObject().put("id", c.optInt("id")).put("name", c.optString("name"))
                            .put("photo_thumb", Store.img(r.base, "sucat" + c.optInt("id"))).put("cat_desc", c.optString("desc"))
                            .put("su_cat_id", new JSONArray()));
                }
                return ok(designer(r, d).put("shop_introduction", d.optString("intro")).put("pcat_array", cats));
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject d : st.suppliers.values()) {
                l.add(designer(r, d));
            }
            return page(r, l);
        });

        s.route(ProtocolConst.GOODSDETAIL, false, r -> {
            JSONObject g = st.goods.get(r.num("goods_id"));
            return g == null ? fail(1, "商品不存在") : ok(detail(st, r, g));
        });

        s.route(ProtocolConst.GOODSDETAIL_UPDATE, false, r -> {
            JSONObject g = st.goods.get(r.num("goods_id"));
            if (g == null) {
                return fail(1, "商品不存在");
            }
            return ok(new JSONObject().put("show_price_format", Store.yuan(Store.price(g, r.num("attr_id"))))
                    .put("market_price", Store.yuan(g.optDouble("market")))
                    .put("goods_number", st.stock(g, r.num("attr_id"))));
        });

        s.route(ProtocolConst.GOODSDESC, false, r -> {
            JSONObject g = st.goods.get(r.num("goods_id"));
            return g == null ? fail(1, "商品不存在") : ok(desc(r, g));
        });

        s.route(ProtocolConst.GOODS_ATTR, false, r -> {
            JSONObject g = st.goods.get(r.num("goods_id"));
            if (g == null) {
                return fail(1, "商品不存在");
            }
            JSONArray values = new JSONArray();
            JSONArray vs = g.optJSONArray("values");
            for (int i = 0; i < vs.length(); i++) {
                int id = g.optInt("id") * 100 + i + 1;
                values.put(new JSONObject().put("id", id).put("label", vs.getJSONArray(i).optString(0))
                        .put("price", Store.yuan(Store.price(g, id))).put("select_act", st.stock(g, id)));
            }
            return ok(new JSONArray().put(new JSONObject().put("attr_type", attrId(g)).put("name", g.optString("attr"))
                    .put("values", values)));
        });

        s.route(ProtocolConst.COMMENTS, false, r -> {
            String sort = r.str("sort_by").toLowerCase(Locale.ROOT);
            List<JSONObject> l = new ArrayList<JSONObject>();
            List<JSONObject> all = st.comments.get(r.num("goods_id"));
            for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
                JSONObject c = all.get(i);
                int rank = c.optInt("comment_rank");
                if ((sort.contains("high") && rank < 4) || (sort.contains("general") && (rank < 2 || rank > 3))
                        || (sort.contains("low") && rank > 1)) {
                    continue;
                }
                l.add(comment(c));
            }
            return page(r, l);
        });

        s.route(ProtocolConst.GOODS_COMMENT, true, r -> {
            Order o = OrderApi.order(st, r.user, r.num("order_id"));
            JSONObject line = null;
            for (int i = 0; o != null && i < o.lines.size(); i++) {
                if (o.lines.get(i).optInt("goods_id") == r.num("goods_id")) {
                    line = o.lines.get(i);
                }
            }
            if (line == null) {
                return fail(1, "订单中没有该商品");
            }
            JSONObject existing = null;
            for (JSONObject c : st.comments.getOrDefault(r.num("goods_id"), new ArrayList<JSONObject>())) {
                if (c.optInt("id") == line.optInt("comment_id")) {
                    existing = c;
                }
            }
            if ("save".equals(r.str("act"))) {
                if (!"finished".equals(o.state)) {
                    return fail(2, "确认收货后才能评价");
                }
                int rank = r.num("comment_rank");
                String content = r.str("content").trim();
                if (existing != null) {
                    // A follow-up (com_id = the comment) is added once to the comment.
                    if (r.num("com_id") != existing.optInt("id") || existing.has("append") || content.isEmpty()) {
                        return fail(3, content.isEmpty() ? "请填写评价内容" : "已经评价过了");
                    }
                    existing.put("append", content).put("content", existing.optString("content") + "\n追加评价：" + content);
                    return ok(null);
                }
                if (rank < 1 || rank > 5 || content.isEmpty()) {
                    return fail(4, "请评分并填写评价内容");
                }
                JSONObject c = new JSONObject().put("id", st.newId()).put("user_name", r.user.nickname.isEmpty()
                        ? Store.mask(r.user.mobile) : r.user.nickname).put("comment_rank", rank).put("content", content)
                        .put("add_time", System.currentTimeMillis());
                List<JSONObject> l = st.comments.get(r.num("goods_id"));
                if (l == null) {
                    st.comments.put(r.num("goods_id"), l = new ArrayList<JSONObject>());
                }
                l.add(c);
                line.put("comment_id", c.optInt("id"));
                return ok(null);
            }
            return ok(new JSONObject().put("goods", OrderApi.orderLine(st, r, o, line))
                    .put("comment", existing == null ? JSONObject.NULL : comment(existing)));
        });

        s.route(ProtocolConst.COLLECTION_CREATE, true, r -> {
            JSONObject g = st.goods.get(r.num("goods_id"));
            if (g == null) {
                return fail(1, "商品不存在");
            }
            for (JSONObject c : r.user.collects) {
                if (c.optInt("goods_id") == g.optInt("id")) {
                    return ok(null);
                }
            }
            r.user.collects.add(0, new JSONObject().put("rec_id", st.newId()).put("goods_id", g.optInt("id")));
            return ok(null);
        });

        s.route(ProtocolConst.COLLECT_DELETE, true, r -> {
            boolean removed = r.user.collects.removeIf(c -> (r.num("rec_id") > 0 && c.optInt("rec_id") == r.num("rec_id"))
                    || (r.num("goods_id") > 0 && c.optInt("goods_id") == r.num("goods_id")));
            return removed ? ok(null) : fail(1, "未收藏该商品");
        });

        s.route(ProtocolConst.COLLECT_LIST, true, r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : r.user.collects) {
                l.add(simple(st, r, st.goods.get(c.optInt("goods_id"))).put("rec_id", c.optString("rec_id")));
            }
            return page(r, l);
        });
    }

    // ---- shapes ----

    static JSONObject simple(Store st, Req r, JSONObject g) throws JSONException {
        double price = g.optDouble("price"), market = g.optDouble("market");
        JSONObject sp = st.special(g.optInt("brand"));
        String end = "";
        if (g.optInt("promote") == 1 && sp != null) {
            end = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US).format(new Date(st.specialEnd(sp) * 1000));
        }
        return new JSONObject().put("goods_id", g.optInt("id")).put("id", g.optInt("id")).put("name", g.optString("name"))
                .put("goods_name", g.optString("name")).put("img", Store.photo(r.base, "goods" + g.optInt("id") + "_1"))
                .put("market_price", Store.yuan(market)).put("shop_price", Store.yuan(price))
                .put("show_price_format", Store.yuan(price))
                .put("cuxiao_zhekou_price", String.format(Locale.US, "%.1f", price * 10 / market))
                .put("promote_end_date", end).put("goods_number", st.totalStock(g));
    }

    static JSONObject detail(Store st, Req r, JSONObject g) throws JSONException {
        int id = g.optInt("id");
        JSONObject d = simple(st, r, g);
        JSONArray pictures = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            pictures.put(Store.photo(r.base, "goods" + id + "_" + i));
        }
        JSONArray values = new JSONArray();
        JSONArray vs = g.optJSONArray("values");
        StringBuilder norms = new StringBuilder("<table border=\"1\"><tr><th>" + g.optString("attr") + "</th><th>价格</th></tr>");
        for (int i = 0; i < vs.length(); i++) {
            int vid = id * 100 + i + 1;
            values.put(new JSONObject().put("id", vid).put("name", vs.getJSONArray(i).optString(0))
                    .put("stock", st.stock(g, vid)).put("price", Store.yuan(Store.price(g, vid))));
            norms.append("<tr><td>").append(vs.getJSONArray(i).optString(0)).append("</td><td>")
                    .append(Store.yuan(Store.price(g, vid))).append("</td></tr>");
        }
        JSONArray props = new JSONArray();
        JSONArray ps = g.optJSONArray("props");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            props.put(new JSONObject().put("name", ps.getJSONArray(i).optString(0)).put("value", ps.getJSONArray(i).optString(1)));
        }
        List<JSONObject> cs = st.comments.getOrDefault(id, new ArrayList<JSONObject>());
        int high = 0, general = 0, low = 0, sum = 0;
        for (JSONObject c : cs) {
            int rank = c.optInt("comment_rank");
            sum += rank;
            if (rank >= 4) {
                high++;
            } else if (rank >= 2) {
                general++;
            } else {
                low++;
            }
        }
        JSONObject brand = st.brands.get(g.optInt("brand"));
        JSONObject sup = st.suppliers.get(g.optInt("sup"));
        JSONObject sp = st.special(g.optInt("brand"));
        boolean collected = false;
        for (JSONObject c : r.user == null ? new ArrayList<JSONObject>() : r.user.collects) {
            collected |= c.optInt("goods_id") == id;
        }
        JSONArray cuxiao = new JSONArray();
        if (g.optInt("promote") == 1 && sp != null) {
            cuxiao.put(brand.optString("name") + "专场 " + sp.optString("zhekou") + "折起");
        }
        int stock = st.totalStock(g);
        return d.put("pictures", pictures).put("goods_number", String.valueOf(stock)).put("is_on_sale", 1)
                .put("is_sale", stock > 0 ? 1 : 0).put("collected", collected ? 1 : 0).put("is_360gallery", 0)
                .put("cuxiao", cuxiao).put("goodbrand_id", String.valueOf(g.optInt("brand")))
                .put("goodbrand_name", brand == null ? "" : brand.optString("name")).put("xiangou_html", "")
                .put("deliverydate_format", new SimpleDateFormat("MM月dd日", Locale.CHINA)
                        .format(new Date(System.currentTimeMillis() + 7 * 86400000L)))
                .put("norms_name", g.optString("attr") + "对照表").put("norms_value", norms.append("</table>").toString())
                .put("promote_start_date", g.optInt("promote") == 1 ? Store.dateSlash(st.started) : "")
                .put("commentnum", cs.size()).put("comment_rank", cs.isEmpty() ? 5 : (double) sum / cs.size())
                .put("commentnum_high", high).put("commentnum_general", general).put("commentnum_low", low)
                .put("shop_info", sup == null ? JSONObject.NULL : new JSONObject().put("id", sup.optInt("id"))
                        .put("name", sup.optString("name")).put("desc", sup.optString("intro"))
                        .put("logo", Store.img(r.base, "designer" + sup.optInt("id"))))
                .put("specification", new JSONArray().put(new JSONObject().put("attr_id", attrId(g))
                        .put("attr_name", g.optString("attr")).put("attr_values", values)))
                .put("properties", props);
    }

    static String desc(Req r, JSONObject g) {
        return "<h3>" + g.optString("name") + "</h3><p>精选面料，专业剪裁。</p><img src=\""
                + Store.img(r.base, "goods" + g.optInt("id") + "_2") + "\"/>";
    }

    static JSONObject comment(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.optInt("id")).put("user_name", c.optString("user_name"))
                .put("content", c.optString("content")).put("content_format", WebPages.esc(c.optString("content")).replace("\n", "<br/>"))
                .put("comment_rank", c.optInt("comment_rank")).put("add_time", c.optLong("add_time") / 1000)
                .put("add_time_format", Store.date(c.optLong("add_time")));
    }

    static JSONObject designer(Req r, JSONObject d) throws JSONException {
        return new JSONObject().put("id", d.optInt("id")).put("suppliers_id", d.optInt("id"))
                .put("suppliers_logo", Store.img(r.base, "designer" + d.optInt("id")))
                .put("suppliers_img", Store.img(r.base, "designer_bg" + d.optInt("id")))
                .put("suppliers_name", d.optString("name")).put("suppliers_type", d.optInt("type"));
    }

    static JSONObject zhuanchang(Store st, Req r, JSONObject sp) throws JSONException {
        JSONObject b = st.brands.get(sp.optInt("brand"));
        return new JSONObject().put("brand_id", b.optString("id")).put("brand_name", b.optString("name"))
                .put("brand_logo", Store.img(r.base, "brand" + b.optInt("id"))).put("zhekou", sp.optString("zhekou"))
                .put("promote_end_date", st.specialEnd(sp))
                .put("collected", r.user != null && r.user.brandCollects.contains(b.optInt("id")) ? 1 : 0);
    }

    /** Specials on sale (days > 0), of one kind or all, or only the brands the user follows. */
    static List<JSONObject> specials(Store st, Req r, String kind, boolean followed) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject sp : st.specials) {
            if (sp.optInt("days") > 0 && (kind == null || kind.equals(sp.optString("kind")))
                    && (!followed || r.user.brandCollects.contains(sp.optInt("brand")))) {
                l.add(zhuanchang(st, r, sp));
            }
        }
        return l;
    }

    static int brandSales(Store st, int brand) {
        int n = 0;
        for (JSONObject g : st.goods.values()) {
            n += g.optInt("brand") == brand ? g.optInt("sales") : 0;
        }
        return n;
    }

    /** Specials yet to start (days <= 0), grouped by their start date. */
    static JSONArray will(Store st, Req r, boolean followed) throws JSONException {
        TreeMap<String, JSONArray> byDate = new TreeMap<String, JSONArray>();
        for (JSONObject sp : st.specials) {
            int b = sp.optInt("brand");
            if (sp.optInt("days") <= 0 && (!followed || r.user.brandCollects.contains(b))) {
                long start = st.started + (1 - sp.optInt("days")) * 86400000L;
                String day = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(start));
                if (!byDate.containsKey(day)) {
                    byDate.put(day, new JSONArray());
                }
                byDate.get(day).put(new JSONObject().put("id", String.valueOf(b)).put("goodbrand_id", String.valueOf(b))
                        .put("upline_time", Store.date(start)).put("show_name", st.brands.get(b).optString("name"))
                        .put("show_img", Store.img(r.base, "brand" + b))
                        .put("collected", r.user != null && r.user.brandCollects.contains(b) ? 1 : 0));
            }
        }
        JSONArray a = new JSONArray();
        for (String day : byDate.keySet()) {
            a.put(new JSONObject().put("date", day).put("time", "10:00").put("hours", "10").put("periodtime", "10:00开抢")
                    .put("img", Store.img(r.base, "will")).put("zhuanchanglist", byDate.get(day)));
        }
        return a;
    }

    static JSONObject letters(Store st, boolean specialsOnly) throws JSONException {
        JSONObject o = new JSONObject();
        for (JSONObject b : st.brands.values()) {
            if (specialsOnly && st.special(b.optInt("id")) == null) {
                continue;
            }
            String letter = b.optString("letter");
            if (!o.has(letter)) {
                o.put(letter, new JSONArray());
            }
            o.getJSONArray(letter).put(new JSONObject().put("brand_letter", letter).put("brand_name", b.optString("name"))
                    .put("brand_id", b.optString("id")));
        }
        return o;
    }

    // ---- search ----

    static final List<String> ATTR_NAMES = new ArrayList<String>();

    /** A stable id for an attribute name (尺码, 颜色, ...). */
    static int attrId(JSONObject g) {
        String n = g.optString("attr");
        synchronized (ATTR_NAMES) {
            if (!ATTR_NAMES.contains(n)) {
                ATTR_NAMES.add(n);
            }
            return ATTR_NAMES.indexOf(n) + 1;
        }
    }

    /** ATTRIBUTE {attr_id, attr_name, attr_values[names]} for each attribute the goods have. */
    static List<JSONObject> attributes(List<JSONObject> gs) throws JSONException {
        TreeMap<Integer, JSONObject> byId = new TreeMap<Integer, JSONObject>();
        TreeMap<Integer, Set<String>> values = new TreeMap<Integer, Set<String>>();
        for (JSONObject g : gs) {
            int id = attrId(g);
            if (!byId.containsKey(id)) {
                byId.put(id, new JSONObject().put("attr_id", id).put("attr_name", g.optString("attr")).put("attr_value_select", ""));
                values.put(id, new LinkedHashSet<String>());
            }
            JSONArray vs = g.optJSONArray("values");
            for (int i = 0; i < vs.length(); i++) {
                values.get(id).add(vs.getJSONArray(i).optString(0));
            }
        }
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int id : byId.keySet()) {
            JSONArray a = new JSONArray();
            for (String v : values.get(id)) {
                a.put(v);
            }
            l.add(byId.get(id).put("attr_values", a));
        }
        return l;
    }

    static boolean matches(Store st, JSONObject g, JSONObject f) throws JSONException {
        if (f == null) {
            return true;
        }
        int id = g.optInt("id");
        String kw = f.optString("keywords").trim();
        if (!kw.isEmpty() && !g.optString("name").contains(kw)) {
            JSONObject b = st.brands.get(g.optInt("brand"));
            if (b == null || !b.optString("name").contains(kw)) {
                return false;
            }
        }
        String cat = f.optString("category_id");
        if (!cat.isEmpty() && !cat.equals(String.valueOf(g.optInt("cat"))) && !cat.equals(String.valueOf(g.optInt("cat") / 10))) {
            return false;
        }
        for (String k : new String[]{"brand_id", "goodbrand_id"}) {
            if (!f.optString(k).isEmpty() && !f.optString(k).equals(String.valueOf(g.optInt("brand")))) {
                return false;
            }
        }
        if (!f.optString("suppliers_id").isEmpty() && !f.optString("suppliers_id").equals(String.valueOf(g.optInt("sup")))) {
            return false;
        }
        if (!f.optString("goods_id").isEmpty() && !f.optString("goods_id").equals(String.valueOf(id))) {
            return false;
        }
        if (f.optInt("su_cat_id") > 0 && !inList(st, "suppliers", "cats", f.optInt("su_cat_id"), id)) {
            return false;
        }
        if (!f.optString("topic_id").isEmpty() && !inList(st, "topics", null, f.optInt("topic_id"), id)) {
            return false;
        }
        String type = f.optString("type");
        if ((f.optInt("is_new") == 1 || "new".equals(type)) && g.optInt("new") != 1) {
            return false;
        }
        if ((f.optInt("is_promote") == 1 || "promote".equals(type)) && g.optInt("promote") != 1) {
            return false;
        }
        if ("endorsement".equals(type)) {
            JSONObject sp = st.special(g.optInt("brand"));
            if (sp == null || !"self".equals(sp.optString("kind"))) {
                return false;
            }
        }
        if (f.optInt("outstock") == 1 && st.totalStock(g) == 0) {
            return false;
        }
        JSONObject pr = f.optJSONObject("price_range");
        double price = g.optDouble("price");
        if (pr != null && ((pr.optInt("price_min") > 0 && price < pr.optInt("price_min"))
                || (pr.optInt("price_max") > 0 && price > pr.optInt("price_max")))) {
            return false;
        }
        List<String> names = new ArrayList<String>();
        JSONArray vs = g.optJSONArray("values");
        for (int i = 0; i < vs.length(); i++) {
            names.add(vs.getJSONArray(i).optString(0));
        }
        for (JSONObject a : Store.list(f, "attribute")) {
            String v = a.optString("attr_value");
            if (!v.isEmpty() && !"全部".equals(v) && (a.optInt("attr_id") != attrId(g) || !names.contains(v))) {
                return false;
            }
        }
        for (String v : f.optString("attr_str").split(",")) {
            if (!v.trim().isEmpty() && !names.contains(v.trim())) {
                return false;
            }
        }
        return true;
    }

    /** Whether goods id is listed under the seed entry `id` of `listKey` (or of its sub-list `subKey`). */
    private static boolean inList(Store st, String listKey, String subKey, int id, int goodsId) {
        for (JSONObject o : Store.list(st.seed, listKey)) {
            List<JSONObject> subs = subKey == null ? Collections.singletonList(o) : Store.list(o, subKey);
            for (JSONObject sub : subs) {
                JSONArray gs = sub.optJSONArray("goods");
                for (int i = 0; sub.optInt("id") == id && gs != null && i < gs.length(); i++) {
                    if (gs.optInt(i) == goodsId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static List<JSONObject> search(final Store st, Req r, JSONObject f) throws JSONException {
        List<JSONObject> gs = new ArrayList<JSONObject>();
        for (JSONObject g : st.goods.values()) {
            if (matches(st, g, f)) {
                gs.add(g);
            }
        }
        String sort = f == null ? "" : f.optString("sort_by").toLowerCase(Locale.ROOT);
        Comparator<JSONObject> c = null;
        if (sort.contains("price")) {
            c = Comparator.comparingDouble(g -> g.optDouble("price"));
        } else if (sort.contains("sales") || sort.contains("hot")) {
            c = Comparator.comparingInt(g -> g.optInt("sales"));
        } else if (sort.contains("sort") || sort.contains("new")) {
            c = Comparator.comparingInt(g -> g.optInt("id"));
        }
        if (c != null) {
            gs.sort(sort.contains("desc") ? c.reversed() : c);
        }
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : gs) {
            l.add(simple(st, r, g));
        }
        return l;
    }
}
