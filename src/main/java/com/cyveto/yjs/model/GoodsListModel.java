/*
 * The fetchPreSearch and fetchPreSearchMore overloads all end in search. They differ only in the
 * url, whether a progress dialog shows, and whether fill replaces or extends simplegoodsList. Page
 * numbers come from the list's size and PAGE_COUNT, so PAGE_COUNT must stay the same across the
 * pages of one list. The brand special calls are separate: fetchZhuanchang fills zhuanchang, and
 * zhuanchangCollect parses nothing.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.cyveto.yjs.protocol.ZHUANCHANG;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods list searched with a FILTER (by default at SEARCH; topic lists pass TOPIC_LIST), page
 * by page, and the follow state of a brand special. Listeners hear only of successful replies,
 * since they read the reply's "paginated" without checking the status.
 */
public class GoodsListModel extends ApiModel {

    /** Values of FILTER.sort_by. */
    public static final String HOT_ASC = "hot_asc";
    public static final String HOT_DESC = "hot_desc";
    public static final String SALESNUM_ASC = "salesnum_asc";
    public static final String SALESNUM_DESC = "salesnum_desc";
    public static final String PRICE_ASC = "price_asc";
    public static final String PRICE_DESC = "price_desc";

    /** Goods asked for per page. */
    public int PAGE_COUNT = 10;

    public ArrayList<SIMPLEGOODS> simplegoodsList = new ArrayList<SIMPLEGOODS>();
    /** The brand special of fetchZhuanchang; null until it is loaded. */
    public ZHUANCHANG zhuanchang;

    public GoodsListModel(Context context) {
        super(context);
    }

    public void fetchPreSearch(FILTER filter) {
        // No url means the SEARCH endpoint, and this first page shows a progress dialog.
        fetchPreSearch(null, filter, true);
    }

    public void fetchPreSearch(String url, FILTER filter) {
        fetchPreSearch(url, filter, true);
    }

    /** The first page, which replaces the list; a null url means SEARCH. */
    public void fetchPreSearch(String url, FILTER filter, boolean loading) {
        search(url, filter, loading, false);
    }

    public void fetchPreSearchMore(FILTER filter) {
        fetchPreSearchMore(null, filter);
    }

    /** The page after the loaded goods, added to the list. */
    public void fetchPreSearchMore(String url, FILTER filter) {
        // Further pages never show a progress dialog.
        search(url, filter, false, true);
    }

    private void search(String url, FILTER filter, boolean loading, boolean more) {
        JSONObject json = json();
        try {
            json.put("filter", filter.toJson());
        } catch (JSONException e) {
        }
        // With PAGE_COUNT 10 and 30 goods loaded, a more request asks for page 4.
        post(url == null ? ProtocolConst.SEARCH : url, page(json, simplegoodsList, more, PAGE_COUNT), loading, false,
                fill(simplegoodsList, more, SIMPLEGOODS::fromJson));
    }

    /** Loads the brand special, to show whether the user follows it. */
    public void fetchZhuanchang(String brand_id) {
        // Loaded without a progress dialog; a failed reply leaves zhuanchang as it was, which is
        // null if it was never loaded.
        post(ProtocolConst.ZHUANCHANG_DETAIL, json("brand_id", brand_id), false, false,
                jo -> zhuanchang = ZHUANCHANG.fromJson(jo.optJSONObject("data")));
    }

    /** Follows (add) or unfollows a brand special, given by brand_id or by its id. */
    public void zhuanchangCollect(boolean add, String brand_id, String id) {
        // json leaves out whichever of brand_id and id is null, so a caller can pass just the one
        // it has.
        post(add ? ProtocolConst.ZHUANCHANG_ADD : ProtocolConst.ZHUANCHANG_DEL, json("brand_id", brand_id, "id", id),
                true, false, null);
    }
}
