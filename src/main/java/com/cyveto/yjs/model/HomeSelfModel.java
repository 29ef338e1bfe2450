/*
 * Loads the paged specials list and the letter index of specials, each from its own endpoint.
 * fetchSelf and fetchSelfMore pass the same flag to page and fill: false to start the list again,
 * true to add the next page. fetchLetterList always shows the wait dialog and hands brandsList to
 * letters, which builds its Reply.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.BRANDSLETTERINDEX;
import com.cyveto.yjs.protocol.ZHUANCHANG;

import java.util.ArrayList;

/**
 * Specialty specials: the paged list of specials and their letter index. Listeners hear only of
 * successful replies.
 */
public class HomeSelfModel extends ApiModel {

    public ArrayList<ZHUANCHANG> selList = new ArrayList<ZHUANCHANG>();
    public ArrayList<BRANDSLETTERINDEX> brandsList = new ArrayList<BRANDSLETTERINDEX>();

    public HomeSelfModel(Context context) {
        super(context);
    }

    public void fetchSelf(boolean loading) {
        post(ProtocolConst.HOME_SELF, page(json(), selList, false), loading, false, fill(selList, false, ZHUANCHANG::fromJson));
    }

    public void fetchSelfMore() {
        post(ProtocolConst.HOME_SELF, page(json(), selList, true), false, false, fill(selList, true, ZHUANCHANG::fromJson));
    }

    public void fetchLetterList() {
        post(ProtocolConst.SELF_LETTERLIST, json(), true, false, letters(brandsList));
    }
}
