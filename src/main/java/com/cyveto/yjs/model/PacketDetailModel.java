/*
 * Loads the wallet's account log for uid page by page. getPacketDetail starts the list again and
 * getPacketMore adds the next page. Both go through fetch, which passes one more flag to page and
 * fill and then overwrites paginated with the reply's.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.ACCOUNT_LOG;
import com.cyveto.yjs.protocol.PAGINATED;

import java.util.ArrayList;

/**
 * The wallet's account log, page by page. Listeners hear of every reply.
 */
public class PacketDetailModel extends ApiModel {

    public ArrayList<ACCOUNT_LOG> account_list = new ArrayList<ACCOUNT_LOG>();
    public PAGINATED paginated = new PAGINATED();

    public PacketDetailModel(Context context) {
        super(context);
    }

    public void getPacketDetail(String uid) {
        fetch(uid, false);
    }

    public void getPacketMore(String uid) {
        fetch(uid, true);
    }

    private void fetch(String uid, boolean more) {
        final Reply fill = fill(account_list, more, ACCOUNT_LOG::fromJson);
        post(ProtocolConst.PAY_LIST, page(json("uid", uid), account_list, more), false, true, jo -> {
            fill.parse(jo);
            paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        });
    }
}
