/*
 * Loads the home screens' lists from the shop server. Each fetch posts to one ProtocolConst path
 * and hands post a Reply, mostly one built by fill, that writes the reply's rows into one of the
 * public lists. Paged lists come in pairs: the plain fetch passes more false to both page and
 * fill, and its More twin passes true to both, so the request and the way the reply is merged into
 * the list always agree. The More twins pass false for loading, while the plain ones take it from
 * the caller or default it to true.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.BRANDSLETTERINDEX;
import com.cyveto.yjs.protocol.FLAGSHIP;
import com.cyveto.yjs.protocol.GOODS_WILL;
import com.cyveto.yjs.protocol.PLAYER;
import com.cyveto.yjs.protocol.ZHUANCHANG;

import java.util.ArrayList;

/**
 * The home screens' lists: banners, new and hot specials, flagship brands, coming sales and the
 * brand letter index. The adapters share these lists. Listeners hear only of successful replies,
 * since they read the reply's "paginated" without checking the status.
 */
public class HomeModel extends ApiModel {

    /**
     * The lists are never reassigned in this class, only handed to fill or letters, so an adapter
     * holding one of them keeps reading the same object.
     */
    public ArrayList<PLAYER> playersList = new ArrayList<PLAYER>();
    public ArrayList<ZHUANCHANG> newList = new ArrayList<ZHUANCHANG>();
    public ArrayList<ZHUANCHANG> hotList = new ArrayList<ZHUANCHANG>();
    public ArrayList<FLAGSHIP> flagshipList = new ArrayList<FLAGSHIP>();
    public ArrayList<GOODS_WILL> willList = new ArrayList<GOODS_WILL>();
    public ArrayList<BRANDSLETTERINDEX> brandsList = new ArrayList<BRANDSLETTERINDEX>();

    public HomeModel(Context context) {
        super(context);
    }

    /** Banners: data {player: [PLAYER]}. */
    public void fetchHomeData() {
        // The banners' array sits one level deeper, at data.player. It is wrapped again under
        // "data" in a fresh object so the fill Reply can parse it like any other list reply.
        final Reply fill = fill(playersList, false, PLAYER::fromJson);
        post(ProtocolConst.HOMEDATA, json(), false, false,
                jo -> fill.parse(json("data", jo.optJSONObject("data").optJSONArray("player"))));
    }

    public void fetchNew() {
        fetchNew(true);
    }

    public void fetchNew(boolean loading) {
        post(ProtocolConst.HOME_ZHUANCHANG, page(json(), newList, false), loading, false, fill(newList, false, ZHUANCHANG::fromJson));
    }

    public void fetchNewMore() {
        post(ProtocolConst.HOME_ZHUANCHANG, page(json(), newList, true), false, false, fill(newList, true, ZHUANCHANG::fromJson));
    }

    public void fetchHot() {
        fetchHot(true);
    }

    public void fetchHot(boolean loading) {
        post(ProtocolConst.HOME_HOT, page(json(), hotList, false), loading, false, fill(hotList, false, ZHUANCHANG::fromJson));
    }

    public void fetchHotMore() {
        post(ProtocolConst.HOME_HOT, page(json(), hotList, true), false, false, fill(hotList, true, ZHUANCHANG::fromJson));
    }

    public void fetchFlagship(boolean loading) {
        post(ProtocolConst.HOME_FLAGSHIP, page(json(), flagshipList, false), loading, false, fill(flagshipList, false, FLAGSHIP::fromJson));
    }

    public void fetchFlagshipMore() {
        post(ProtocolConst.HOME_FLAGSHIP, page(json(), flagshipList, true), false, false, fill(flagshipList, true, FLAGSHIP::fromJson));
    }

    public void fetchWill(boolean loading) {
        post(ProtocolConst.HOME_WILL, json(), loading, false, fill(willList, false, GOODS_WILL::fromJson));
    }

    public void fetchBrands(boolean loading) {
        post(ProtocolConst.HOME_BRANDS, json(), loading, false, letters(brandsList));
    }
}
