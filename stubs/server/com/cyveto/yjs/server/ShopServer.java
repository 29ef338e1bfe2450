// Stand-in for the shop server: the HTTP plumbing, the reply envelope and the session rule.
package com.cyveto.yjs.server;

import com.cyveto.yjs.config.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop server the app talks to, run in-process by tests and the start, or alone by main().
 * Requests carry a form field "json" (POST, or the GET query); replies are
 * {status:{succeed,error_code,error_desc}, data, paginated}. A route marked as needing a session
 * answers error_code -100 unless json.session.uid/sid, or the ECS_ID cookie, name a live session.
 */
public class ShopServer {

    public interface Api {
        JSONObject handle(Req r) throws Exception;
    }

    private final HttpServer http;
    public final String url;
    public final Store store;
    private final Map<String, Api> routes = new HashMap<String, Api>();
    private final Map<String, Boolean> needsSession = new HashMap<String, Boolean>();

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store();
        AccountApi.register(this);
        CatalogueApi.register(this);
        OrderApi.register(this);
        WalletApi.register(this);
        ContentApi.register(this);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on a free port of 127.0.0.1 and points Config at it. */
    public static ShopServer start() {
        return start(0);
    }

    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer(port);
            System.setProperty("yjs.server", s.url);
            Config.setServiceUrl(s.url);
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this mobile number, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /**
     * A back office step, as the shop's staff would take it: "ship" an order (id or order_sn);
     * "agree", "reject", "receive", "refund", "reship" a refund (id); "payout" a withdrawal (id);
     * "credit" money to a user (id = "uid:amount"). Returns null, or why it can't be done.
     */
    public String admin(String act, String id) {
        synchronized (store) {
            try {
                return "payout".equals(act) || "credit".equals(act) ? WalletApi.admin(store, act, id)
                        : OrderApi.admin(store, act, id);
            } catch (JSONException | RuntimeException e) {
                return String.valueOf(e);
            }
        }
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server: " + s.url);
    }

    /** Adds an endpoint; `session` tells whether it needs a logged-in user. */
    void route(String path, boolean session, Api api) {
        routes.put(path, api);
        needsSession.put(path, session);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(this, ex);
            Api api = routes.get(path);
            if (api != null) {
                JSONObject reply;
                synchronized (store) {
                    r.user = store.userOf(r.obj("session"), r.cookies.get("ECS_ID"));
                    if (needsSession.get(path) && r.user == null) {
                        reply = fail(-100, "请先登录");
                    } else {
                        reply = api.handle(r);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8), r);
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", Store.PNG, r);
            } else {
                String html;
                synchronized (store) {
                    r.user = store.userOf(null, r.cookies.get("ECS_ID"));
                    html = WebPages.page(r, path);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8), r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, Req r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (r != null) {
            for (String c : r.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", c);
            }
        }
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---- the envelope ----

    static JSONObject status(int succeed, int code, String desc) throws JSONException {
        return new JSONObject().put("succeed", succeed).put("error_code", code).put("error_desc", desc);
    }

    static JSONObject ok(Object data) throws JSONException {
        JSONObject jo = new JSONObject().put("status", status(1, 0, ""));
        if (data != null) {
            jo.put("data", data);
        }
        return jo;
    }

    static JSONObject fail(int code, String desc) throws JSONException {
        return new JSONObject().put("status", status(0, code, desc));
    }

    /** One page of `all`, as asked by json.pagination {page, count}, with paginated {total, count, more}. */
    static JSONObject page(Req r, List<JSONObject> all) throws JSONException {
        JSONObject p = r.obj("pagination");
        int count = p != null && p.optInt("count") > 0 ? p.optInt("count") : 10;
        int page = p != null && p.optInt("page") > 0 ? p.optInt("page") : 1;
        JSONArray data = new JSONArray();
        int from = (page - 1) * count;
        for (int i = from; i < all.size() && i < from + count; i++) {
            data.put(all.get(i));
        }
        JSONObject jo = ok(data);
        jo.put("paginated", new JSONObject().put("total", all.size()).put("count", data.length())
                .put("more", from + count < all.size() ? 1 : 0));
        return jo;
    }

    /** One request: its json, query, cookies and (once resolved) user. */
    public static class Req {
        public final ShopServer server;
        public final String base;
        public final JSONObject json;
        public final Map<String, String> query = new HashMap<String, String>();
        final Map<String, String> cookies = new HashMap<String, String>();
        final List<String> setCookies = new ArrayList<String>();
        public Store.User user;

        Req(ShopServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.base = server.url;
            parseForm(ex.getRequestURI().getRawQuery(), query);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            parseForm(buf.toString("UTF-8"), query);
            JSONObject j;
            try {
                j = query.containsKey("json") ? new JSONObject(query.get("json")) : new JSONObject();
            } catch (JSONException e) {
                j = new JSONObject();
            }
            json = j;
            List<String> hs = ex.getRequestHeaders().get("Cookie");
            if (hs != null) {
                for (String h : hs) {
                    for (String c : h.split(";")) {
                        int eq = c.indexOf('=');
                        if (eq > 0) {
                            cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                        }
                    }
                }
            }
        }

        private static void parseForm(String s, Map<String, String> into) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }

        /** A string from json, else from the query; "" when absent. */
        public String str(String key) {
            Object v = json.opt(key);
            if (v == null || v == JSONObject.NULL) {
                String q = query.get(key);
                return q == null ? "" : q;
            }
            return String.valueOf(v);
        }

        public int num(String key) {
            try {
                return (int) Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double dbl(String key) {
            try {
                return Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** An object under key, also when the app sent it as a JSON string. */
        public JSONObject obj(String key) {
            JSONObject o = json.optJSONObject(key);
            if (o == null && str(key).startsWith("{")) {
                try {
                    o = new JSONObject(str(key));
                } catch (JSONException e) {
                    return null;
                }
            }
            return o;
        }

        /** An array under key, also when sent as a JSON string or as one comma-separated string. */
        public JSONArray arr(String key) {
            JSONArray a = json.optJSONArray(key);
            if (a != null) {
                return a;
            }
            String s = str(key).trim();
            a = new JSONArray();
            if (s.startsWith("[")) {
                try {
                    return new JSONArray(s);
                } catch (JSONException e) {
                    return a;
                }
            }
            for (String x : s.split(",")) {
                if (!x.trim().isEmpty()) {
                    a.put(x.trim());
                }
            }
            return a;
        }

        void setCookie(String name, String value) {
            setCookies.add(name + "=" + value + "; Path=/");
        }
    }
}
