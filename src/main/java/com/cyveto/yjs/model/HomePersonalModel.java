/*
 * Loads the followed brands' two lists, each with one unpaged request. Its fill Reply uses more
 * false, so each reply reloads the list rather than adding to it. fetchOnSale never shows the wait
 * dialog, while fetchWillSale lets the caller choose through loading.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.GOODS_WILL;
import com.cyveto.yjs.protocol.ZHUANCHANG;

import java.util.ArrayList;

/**
 * The user's followed brands: those on sale now and those coming. Listeners hear only of
 * successful replies.
 */
public class HomePersonalModel extends ApiModel {

    public ArrayList<ZHUANCHANG> onSaleList = new ArrayList<ZHUANCHANG>();
    public ArrayList<GOODS_WILL> willSaleList = new ArrayList<GOODS_WILL>();

    public HomePersonalModel(Context context) {
        super(context);
    }

    public void fetchOnSale() {
        post(ProtocolConst.HOME_PERSONAL_ONSALE, json(), false, false, fill(onSaleList, false, ZHUANCHANG::fromJson));
    }

    public void fetchWillSale(boolean loading) {
        post(ProtocolConst.HOME_PERSONAL_WILLSALE, json(), loading, false, fill(willSaleList, false, GOODS_WILL::fromJson));
    }
}
