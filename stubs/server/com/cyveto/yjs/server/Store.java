// Stand-in for the shop server: its state, in memory, seeded from seed.json beside this file.
package com.cyveto.yjs.server;

import com.cyveto.yjs.util.MD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/** Everything the server knows. All access happens under the lock of this object. */
public class Store {

    static final Logger LOG = Logger.getLogger("ShopServer");
    static final byte[] PNG = placeholderPng();
    static final SecureRandom RANDOM = new SecureRandom();

    final JSONObject seed;
    public final JSONObject settings;
    final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
    final Map<Integer, JSONObject> brands = new LinkedHashMap<Integer, JSONObject>();
    final Map<Integer, JSONObject> suppliers = new LinkedHashMap<Integer, JSONObject>();
    final List<JSONObject> specials = new ArrayList<JSONObject>();
    final long started = System.currentTimeMillis();

    public final Map<String, User> usersByMobile = new HashMap<String, User>();
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, User> sessions = new HashMap<String, User>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Comments by goods id: {user_id, user_name, comment_rank, content, add_time}. */
    public final Map<Integer, List<JSONObject>> comments = new HashMap<Integer, List<JSONObject>>();
    /** Votes: vote_id -> option_id -> count. */
    final Map<Integer, Map<String, Integer>> votes = new HashMap<Integer, Map<String, Integer>>();
    public final List<Order> orders = new ArrayList<Order>();
    private int nextId = 1000;

    /** A customer. */
    public static class User {
        public int id;
        /** Passwords are kept one way, as Store.oneWay gives them. */
        public String mobile, name, nickname = "", email = "", password = "", walletPwd = "";
        /** The number the user's last SMS code went to. */
        String codeMobile;
        public double balance, frozen;
        public int points, privacy;
        public long regTime = System.currentTimeMillis();
        public User referrer;
        public JSONObject bank;
        public final List<JSONObject> cart = new ArrayList<JSONObject>();
        public long cartExpiry;
        /** The line of the last "buy now", checked out instead of the cart while buyNowFlow. */
        public JSONObject buyNow;
        public boolean buyNowFlow;
        public final List<JSONObject> addresses = new ArrayList<JSONObject>();
        public final List<JSONObject> collects = new ArrayList<JSONObject>();
        public final Set<Integer> brandCollects = new LinkedHashSet<Integer>();
        public final List<JSONObject> bonuses = new ArrayList<JSONObject>();
        public final List<JSONObject> accountLog = new ArrayList<JSONObject>();
        public final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
        public final List<JSONObject> leavewords = new ArrayList<JSONObject>();
        public final List<JSONObject> refunds = new ArrayList<JSONObject>();
        public final List<JSONObject> cup = new ArrayList<JSONObject>();
        /** Body measurements from the h5 page: {id, goods_id, height, weight}. */
        public final List<JSONObject> measures = new ArrayList<JSONObject>();
        /** Commissions earned on referred users' orders: {reg_user_id, time, order_sn, order_amount, re_amount}. */
        public final List<JSONObject> commissions = new ArrayList<JSONObject>();
        public final Set<Integer> voted = new LinkedHashSet<Integer>();
        public final Set<Integer> topicsOpen = new LinkedHashSet<Integer>();
        public boolean shareRewarded;
    }

    /** An order; its lines are JSON {goods_id, name, attr, attr_id, number, price, rec_id, comment_id}. */
    public static class Order {
        public int id;
        public String sn;
        public User user;
        public long time;
        /** unconfirmed (awaiting pay), await_ship, shipped, finished, canceled. */
        public String state;
        public String payCode, payName, shippingName, shippingCode, invoiceNo = "", postscript = "";
        public int payId, shippingId, addway;
        public double goodsAmount, shippingFee, bonus, integralMoney, amount;
        public JSONObject address;
        public final List<JSONObject> lines = new ArrayList<JSONObject>();
        public boolean deleted, returned, recharge;
    }

    Store() {
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            seed = new JSONObject(buf.toString("UTF-8"));
            settings = seed.getJSONObject("settings");
            for (JSONObject g : list(seed, "goods")) {
                goods.put(g.getInt("id"), g);
                g.put("add_time", started);
            }
            for (JSONObject g : list(seed, "brands")) {
                brands.put(g.getInt("id"), g);
            }
            for (JSONObject g : list(seed, "suppliers")) {
                suppliers.put(g.getInt("id"), g);
            }
            specials.addAll(list(seed, "specials"));
        } catch (Exception e) {
            throw new RuntimeException("seed.json", e);
        }
    }

    int newId() {
        return ++nextId;
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    static JSONArray arr(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            a.put(o);
        }
        return a;
    }

    // ---- users, sessions, SMS ----

    User userOf(JSONObject session, String cookieSid) {
        if (session != null) {
            User u = sessions.get(session.optString("sid"));
            if (u != null && String.valueOf(u.id).equals(session.optString("uid"))) {
                return u;
            }
        }
        return cookieSid == null ? null : sessions.get(cookieSid);
    }

    /** Sends a fresh random code to the number, as an SMS gateway would; the log shows it. */
    String sendSms(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, code);
        LOG.info("SMS to " + mobile + ": 您的验证码是 " + code);
        return code;
    }

    /** A password as the server keeps it, one way: its MD5, whether the app sent it plain or as MD5. */
    public static String oneWay(String password) {
        return password.isEmpty() || password.matches("[0-9a-f]{32}") ? password
                : MD5.getMessageDigest(password.getBytes(StandardCharsets.UTF_8));
    }

    /** True once per sent code: a code is used up when it matches. */
    boolean checkSms(String mobile, String code) {
        String c = smsCodes.get(mobile);
        if (c != null && !code.isEmpty() && c.equals(code)) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    User userByMobile(String mobile, boolean create) throws JSONException {
        User u = usersByMobile.get(mobile);
        if (u == null && create) {
            u = new User();
            u.id = newId();
            u.mobile = mobile;
            u.name = "yjs" + mobile.substring(Math.max(0, mobile.length() - 4)) + u.id;
            usersByMobile.put(mobile, u);
            users.put(u.id, u);
            JSONObject type = couponType(settings.optInt("signup_bonus_type"));
            if (type != null) {
                giveBonus(u, type);
            }
        }
        return u;
    }

    User userByName(String name) {
        for (User u : users.values()) {
            if (name.equals(u.name) || name.equals(u.mobile) || (!u.email.isEmpty() && name.equals(u.email))) {
                return u;
            }
        }
        return null;
    }

    String newSession(User u) {
        String sid = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(sid, u);
        return sid;
    }

    void endSessions(User u) {
        sessions.values().removeIf(x -> x == u);
    }

    // ---- catalogue helpers ----

    JSONObject couponType(int typeId) {
        for (JSONObject c : list(seed, "coupons")) {
            if (c.optInt("type_id") == typeId) {
                return c;
            }
        }
        return null;
    }

    /** Gives the user a red packet of this coupon type: {bonus_id, type_id, name, money, min_amount, end, supplier, range, used}. */
    JSONObject giveBonus(User u, JSONObject type) throws JSONException {
        JSONObject b = new JSONObject().put("bonus_id", String.valueOf(newId())).put("type_id", type.optInt("type_id"))
                .put("name", type.optString("name")).put("money", type.optDouble("money"))
                .put("min_amount", type.optDouble("min_amount")).put("supplier", type.optInt("supplier"))
                .put("range", type.optString("range")).put("used", false)
                .put("start", System.currentTimeMillis())
                .put("end", System.currentTimeMillis() + type.optInt("days") * 86400000L);
        u.bonuses.add(b);
        return b;
    }

    /** Stock left of one attribute value (ids are goods id * 100 + index + 1). */
    int stock(JSONObject g, int attrId) {
        JSONArray vs = g.optJSONArray("values");
        int i = attrId - g.optInt("id") * 100 - 1;
        if (vs == null || i < 0 || i >= vs.length()) {
            return 0;
        }
        return vs.optJSONArray(i).optInt(2);
    }

    int totalStock(JSONObject g) {
        int n = 0;
        JSONArray vs = g.optJSONArray("values");
        for (int i = 0; vs != null && i < vs.length(); i++) {
            n += vs.optJSONArray(i).optInt(2);
        }
        return n;
    }

    /** Moves stock of a value by delta (negative when sold). */
    void addStock(int goodsId, int attrId, int delta) throws JSONException {
        JSONObject g = goods.get(goodsId);
        JSONArray vs = g == null ? null : g.optJSONArray("values");
        int i = attrId - goodsId * 100 - 1;
        if (vs != null && i >= 0 && i < vs.length()) {
            JSONArray v = vs.getJSONArray(i);
            v.put(2, v.optInt(2) + delta);
            if (delta < 0) {
                g.put("sales", g.optInt("sales") - delta);
            }
        }
    }

    /** The value name of an attribute id, or "". */
    static String attrName(JSONObject g, int attrId) {
        JSONArray vs = g.optJSONArray("values");
        int i = attrId - g.optInt("id") * 100 - 1;
        return vs == null || i < 0 || i >= vs.length() ? "" : vs.optJSONArray(i).optString(0);
    }

    static double price(JSONObject g, int attrId) {
        JSONArray vs = g.optJSONArray("values");
        int i = attrId - g.optInt("id") * 100 - 1;
        double extra = vs == null || i < 0 || i >= vs.length() ? 0 : vs.optJSONArray(i).optDouble(1);
        return g.optDouble("price") + extra;
    }

    /** The first attribute value with stock, else the first. */
    int defaultAttr(JSONObject g) {
        JSONArray vs = g.optJSONArray("values");
        for (int i = 0; vs != null && i < vs.length(); i++) {
            if (vs.optJSONArray(i).optInt(2) > 0) {
                return g.optInt("id") * 100 + i + 1;
            }
        }
        return g.optInt("id") * 100 + 1;
    }

    /** The end of a brand's special: seed "days" after the server started (negative: it starts then). */
    long specialEnd(JSONObject sp) {
        int days = sp.optInt("days");
        return started / 1000 + (days > 0 ? days : 7 - days) * 86400L;
    }

    JSONObject special(int brandId) {
        for (JSONObject sp : specials) {
            if (sp.optInt("brand") == brandId) {
                return sp;
            }
        }
        return null;
    }

    // ---- formatting ----

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String yuan(double v) {
        return "￥" + money(v);
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static String dateSlash(long ms) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static String img(String base, String name) {
        return base + "/images/" + name + ".png";
    }

    static JSONObject photo(String base, String name) throws JSONException {
        String u = img(base, name);
        return new JSONObject().put("small", u).put("thumb", u).put("img", u).put("url", u);
    }

    static String mask(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** A 64x64 grey square with a darker disc, the picture behind every image URL. */
    private static byte[] placeholderPng() {
        try {
            BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    im.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 256 ? 0x999999 : 0xDDDDDD);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
