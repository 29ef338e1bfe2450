// Stand-in for the shop server: articles, notices, surveys, leave-a-word messages and topics with
// purchase codes.
package com.cyveto.yjs.server;

import static com.cyveto.yjs.server.ShopServer.fail;
import static com.cyveto.yjs.server.ShopServer.ok;
import static com.cyveto.yjs.server.ShopServer.page;

import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.server.ShopServer.Req;
import com.cyveto.yjs.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ContentApi {

    static void register(ShopServer s) {
        final Store st = s.store;

        s.route(ProtocolConst.ARTICLES_CAT, false, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : Store.list(st.seed, "article_cats")) {
                a.put(new JSONObject().put("cat_id", c.optInt("id")).put("cat_name_app", c.optString("name"))
                        .put("logo", Store.img(r.base, "artcat" + c.optInt("id"))).put("cat_desc", c.optString("desc")));
            }
            return ok(new JSONObject().put("sublist", a));
        });

        s.route(ProtocolConst.ARTICLE_LIST, false, r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : Store.list(st.seed, "article_cats")) {
                if (c.optInt("id") == r.num("catid") || c.optInt("id") == r.num("cat_id")) {
                    for (JSONObject art : Store.list(c, "articles")) {
                        l.add(article(st, r, art));
                    }
                }
            }
            return page(r, l);
        });

        s.route(ProtocolConst.ARTICLE_CONTENT, false, r -> {
            for (JSONObject c : Store.list(st.seed, "article_cats")) {
                for (JSONObject art : Store.list(c, "articles")) {
                    if (art.optInt("id") == r.num("id")) {
                        return ok(article(st, r, art));
                    }
                }
            }
            return fail(1, "文章不存在");
        });

        s.route(ProtocolConst.NOTICE, false, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject n : Store.list(st.seed, "notices")) {
                if (n.optInt("id") > r.num("last_id")) {
                    a.put(new JSONObject(n.toString()).put("time", st.started / 1000));
                }
            }
            return ok(a);
        });

        s.route(ProtocolConst.SURVEY_LIST, false, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject v : Store.list(st.seed, "surveys")) {
                JSONArray opts = new JSONArray();
                JSONArray names = v.optJSONArray("options");
                Map<String, Integer> counts = st.votes.getOrDefault(v.optInt("vote_id"), new HashMap<String, Integer>());
                for (int i = 0; i < names.length(); i++) {
                    String id = String.valueOf(v.optInt("vote_id") * 100 + i + 1);
                    opts.put(new JSONObject().put("option_id", id).put("option_name", names.optString(i))
                            .put("option_count", counts.getOrDefault(id, 0)));
                }
                a.put(new JSONObject().put("vote_id", v.optInt("vote_id")).put("vote_name", v.optString("name"))
                        .put("can_multi", v.optInt("multi")).put("options", opts)
                        .put("voted", r.user != null && r.user.voted.contains(v.optInt("vote_id")) ? 1 : 0));
            }
            return ok(a);
        });

        s.route(ProtocolConst.SURVEY_SUBMIT, true, r -> {
            Map<Integer, JSONArray> answers = answers(r);
            if (answers.isEmpty()) {
                return fail(1, "请选择选项");
            }
            for (Map.Entry<Integer, JSONArray> e : answers.entrySet()) {
                JSONObject v = survey(st, e.getKey());
                if (v == null) {
                    return fail(2, "调查不存在");
                }
                if (r.user.voted.contains(e.getKey())) {
                    return fail(3, "您已经参与过该调查");
                }
                int max = v.optJSONArray("options").length();
                if (e.getValue().length() == 0 || (v.optInt("multi") == 0 && e.getValue().length() > 1)) {
                    return fail(4, v.optString("name") + " 请选择一个选项");
                }
                for (int i = 0; i < e.getValue().length(); i++) {
                    int opt = e.getValue().optInt(i) - e.getKey() * 100;
                    if (opt < 1 || opt > max) {
                        return fail(5, "选项不存在");
                    }
                }
            }
            for (Map.Entry<Integer, JSONArray> e : answers.entrySet()) {
                Map<String, Integer> counts = st.votes.computeIfAbsent(e.getKey(), k -> new HashMap<String, Integer>());
                for (int i = 0; i < e.getValue().length(); i++) {
                    counts.merge(e.getValue().optString(i), 1, Integer::sum);
                }
                r.user.voted.add(e.getKey());
            }
            return ok(null);
        });

        s.route(ProtocolConst.LEAVEWORD_ADD, true, r -> {
            int type = r.num("msg_type");
            if (type < 0 || type > 4 || r.str("msg_title").trim().isEmpty() || r.str("msg_content").trim().isEmpty()) {
                return fail(1, "请填写主题和内容");
            }
            r.user.leavewords.add(0, new JSONObject().put("id", st.newId()).put("msg_type", type)
                    .put("msg_title", r.str("msg_title").trim()).put("msg_content", r.str("msg_content").trim())
                    .put("msg_time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US).format(new Date())).put("message_img", "")
                    .put("re_user_name", "").put("re_msg_time", "").put("re_msg_content", ""));
            return ok(null);
        });

        s.route(ProtocolConst.LEAVEWORD_LIST, true, r -> page(r, r.user.leavewords));

        s.route(ProtocolConst.TOPIC_INDEX, false, r -> {
            JSONObject t = topic(st, r.num("topic_id"));
            if (t == null) {
                return fail(1, "专题不存在");
            }
            return ok(new JSONObject().put("topic_id", t.optInt("id")).put("title", t.optString("title"))
                    .put("description", t.optString("description")).put("intro", t.optString("intro"))
                    .put("topic_img", Store.img(r.base, "topic" + t.optInt("id"))).put("status", 1)
                    .put("ischeckcode", t.optString("code").isEmpty() || topicOpen(st, r.user, t.optInt("id")) ? 0 : 1)
                    .put("com_html", topicHtml(r, t)));
        });

        // Purchase codes: "init" tells what the topic is, "check" opens it for the user.
        s.route(ProtocolConst.TOPIC_CHECKCODE, false, r -> {
            JSONObject t = topic(st, r.num("topic_id"));
            if (t == null) {
                return fail(1, "专题不存在");
            }
            if ("check".equals(r.str("act"))) {
                if (t.optString("code").isEmpty() || !t.optString("code").equals(r.str("code").trim())) {
                    return fail(2, "购买码错误");
                }
                if (r.user != null) {
                    r.user.topicsOpen.add(t.optInt("id"));
                }
                return ok(null);
            }
            return ok(new JSONObject().put("title", t.optString("title")).put("com_html", topicHtml(r, t)));
        });
    }

    static JSONObject article(Store st, Req r, JSONObject art) throws JSONException {
        return new JSONObject().put("id", art.optInt("id")).put("title", art.optString("title"))
                .put("content", art.optString("content")).put("link", "")
                .put("logo", Store.img(r.base, "article" + art.optInt("id"))).put("add_time", st.started / 1000);
    }

    static JSONObject topic(Store st, int id) {
        for (JSONObject t : Store.list(st.seed, "topics")) {
            if (t.optInt("id") == id) {
                return t;
            }
        }
        return null;
    }

    static String topicHtml(Req r, JSONObject t) {
        return "<h3>" + t.optString("title") + "</h3><p>" + t.optString("intro") + "</p><img src=\""
                + Store.img(r.base, "topic" + t.optInt("id")) + "\"/>";
    }

    /** Whether the user may buy a topic's goods: it has no purchase code, or the user entered it. */
    static boolean topicOpen(Store st, User u, int id) {
        JSONObject t = topic(st, id);
        return t == null || t.optString("code").isEmpty() || (u != null && u.topicsOpen.contains(id));
    }

    static JSONObject survey(Store st, int id) {
        for (JSONObject v : Store.list(st.seed, "surveys")) {
            if (v.optInt("vote_id") == id) {
                return v;
            }
        }
        return null;
    }

    /** vote_id -> option ids, from numeric keys at the top of json or inside "vote"/"votes". */
    static Map<Integer, JSONArray> answers(Req r) {
        Map<Integer, JSONArray> m = new LinkedHashMap<Integer, JSONArray>();
        JSONObject src = r.obj("votes") != null ? r.obj("votes") : r.obj("vote") != null ? r.obj("vote") : r.json;
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.matches("\\d+")) {
                JSONArray a = src.optJSONArray(k);
                if (a == null) {
                    String v = src.optString(k).trim();
                    try {
                        a = v.startsWith("[") ? new JSONArray(v) : new JSONArray().put(v);
                    } catch (JSONException e) {
                        a = new JSONArray();
                    }
                }
                m.put(Integer.parseInt(k), a);
            }
        }
        return m;
    }
}
