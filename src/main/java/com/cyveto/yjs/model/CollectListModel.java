/*
 * fetch chains fill with a read of paginated in one Reply, so the list and paginated change
 * together, and only on success. For the first page the caller chooses whether a progress dialog
 * shows; further pages never show one.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.COLLECT_GOODS;
import com.cyveto.yjs.protocol.PAGINATED;

import java.util.ArrayList;

/**
 * The user's favourite goods, page by page. Listeners hear only of successful replies: they read
 * paginated, and remove a deleted row themselves.
 */
public class CollectListModel extends ApiModel {

    public ArrayList<COLLECT_GOODS> collectList = new ArrayList<COLLECT_GOODS>();
    /** null until the first page has come. */
    public PAGINATED paginated;

    public CollectListModel(Context context) {
        super(context);
    }

    public void getCollectList(boolean loading) {
        fetch(loading, false);
    }

    public void getCollectListMore() {
        fetch(false, true);
    }

    private void fetch(boolean loading, boolean more) {
        // fill is built per request and captures whether this request replaces or extends
        // collectList.
        final Reply fill = fill(collectList, more, COLLECT_GOODS::fromJson);
        post(ProtocolConst.COLLECT_LIST, page(json(), collectList, more), loading, false, jo -> {
            fill.parse(jo);
            paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        });
    }

    public void collectDelete(String rec_id) {
        // There is no Reply here, so collectList is not changed by this call.
        post(ProtocolConst.COLLECT_DELETE, json("rec_id", rec_id), true, false, null);
    }
}
