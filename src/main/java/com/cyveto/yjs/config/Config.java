/*
 * Holds the shop server's base URL and the page URLs built from it. setServiceUrl rebuilds every
 * public URL field at once, so the fields change together. They are format strings whose %s holes
 * take ids, codes or the uid, in order.
 */
package com.cyveto.yjs.config;

import java.net.URI;

/**
 * Where the shop server is. The base URL comes from the system property "yjs.server" or from
 * setServiceUrl (the start and tests point it at the stand-in server); the web page URLs below are
 * recomputed from it each time it is set.
 */
public class Config {

    /**
     * Set only by setServiceUrl, with one trailing slash removed.
     */
    private static String serviceUrl;

    public static String LOGO_URL, WEIBO_REDIRECT_URL, URL_BBS, URL_BBS_FLAGSHIP, URL_PROMOTION,
            URL_TGOODS2, URL_SHARE2, URL_TMONEY2;
    public static String URL_PROFILE_ABOUT, URL_PROFILE_HELP, URL_PROFILE_LUCK, URL_PROFILE_MEASURE,
            URL_PROFILE_MESSAGE, URL_PROFILE_ORDER_GIFT, URL_PROFILE_SEARCH;
    public static String URL_SETTING_PRIVACY, URL_SETTING_NOPRIVACY, URL_SETTING_BANRIVACY;
    /** Share links: the last argument is the sharing user's uid. */
    public static String SHARE_URL_HOME, SHARE_URL_ARTICLES, SHARE_URL_DESIGNER, SHARE_URL_FLAGSHIP,
            SHARE_URL_GOODSLIST, SHARE_URL_HOME_BEST, SHARE_URL_HOME_NEW, SHARE_URL_HOME_SPECIAL,
            SHARE_URL_HOME_TUAN, SHARE_URL_HOME_WILL, SHARE_URL_GOODS, SHARE_URL_PROMOTE,
            SHARE_URL_SEARCH, SHARE_URL_CATEGORY, SHARE_URL_NEW;

    static {
        // Runs on the first use of Config, so the fields are filled before any of them is read.
        setServiceUrl(System.getProperty("yjs.server", "http://shop.invalid"));
    }

    /** The base URL, without a trailing slash. */
    public static String serviceUrl() {
        return serviceUrl;
    }

    /** The host part of the base URL, the domain of the server's cookies. */
    public static String serviceDomain() {
        // URI.create throws IllegalArgumentException on a malformed base, and getHost can be null
        // when the base has no host.
        return URI.create(serviceUrl).getHost();
    }

    public static synchronized void setServiceUrl(String url) {
        // Only one trailing slash is removed, so a base ending in two slashes keeps one.
        String u = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        serviceUrl = u;
        LOGO_URL = u + "/images/logo.png";
        WEIBO_REDIRECT_URL = u + "/connect/weibo/callback.php";
        URL_BBS = u + "/bbs/index.php";
        URL_BBS_FLAGSHIP = u + "/bbs/forum.php?brand_id=%s";
        URL_PROMOTION = u + "/h5/index.php?part=promotion&goods_id=%s";
        // Three holes, filled in order with goods id, attribute id and number.
        URL_TGOODS2 = u + "/h5/index.php?part=tgoods&goods_id=%s&attr_id=%s&number=%s";
        URL_SHARE2 = u + "/h5/index.php?part=share&code=%s";
        URL_TMONEY2 = u + "/h5/index.php?part=tmoney&code=%s";
        URL_PROFILE_ABOUT = u + "/wx/article.php?page=about";
        URL_PROFILE_HELP = u + "/wx/article.php?page=help";
        URL_PROFILE_LUCK = u + "/wx/luck.php";
        URL_PROFILE_MEASURE = u + "/h5/index.php?part=measure";
        URL_PROFILE_MESSAGE = u + "/wx/message.php";
        URL_PROFILE_ORDER_GIFT = u + "/wx/gift.php";
        URL_PROFILE_SEARCH = u + "/wx/search.php";
        URL_SETTING_PRIVACY = u + "/wx/privacy.php?privacy=0";
        URL_SETTING_NOPRIVACY = u + "/wx/privacy.php?privacy=1";
        URL_SETTING_BANRIVACY = u + "/wx/privacy.php?privacy=2";
        // Every share link below shares this prefix and differs only in its page value and query
        // parameters.
        String s = u + "/wx/share.php?page=";
        SHARE_URL_HOME = s + "home&uid=%s";
        SHARE_URL_ARTICLES = s + "articles&uid=%s";
        SHARE_URL_DESIGNER = s + "designer&uid=%s";
        SHARE_URL_FLAGSHIP = s + "flagship&uid=%s";
        SHARE_URL_GOODSLIST = s + "goodslist&uid=%s";
        SHARE_URL_HOME_BEST = s + "best&uid=%s";
        SHARE_URL_HOME_NEW = s + "new&uid=%s";
        SHARE_URL_HOME_SPECIAL = s + "special&uid=%s";
        SHARE_URL_HOME_TUAN = s + "tuan&uid=%s";
        SHARE_URL_HOME_WILL = s + "will&uid=%s";
        // Two holes: the goods id, then the uid.
        SHARE_URL_GOODS = s + "goods&id=%s&uid=%s";
        SHARE_URL_PROMOTE = s + "promote&brand_id=%s&uid=%s";
        SHARE_URL_SEARCH = s + "search&keywords=%s&uid=%s";
        SHARE_URL_CATEGORY = s + "category&category_id=%s&uid=%s";
        SHARE_URL_NEW = s + "newbrand&brand_id=%s&uid=%s";
    }
}
