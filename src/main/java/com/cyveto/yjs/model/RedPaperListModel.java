/*
 * Pages the red packets of one flag through fetch, which hands page and fill the same more flag
 * and then replaces paginated with the reply's. getRedPaperInfoMore must get the same flag as the
 * getRedPaperInfo before it, since both add to the one repaper_list.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.REDPAPER_INFO;

import java.util.ArrayList;

/**
 * The user's red packets, page by page: flag 0 the usable ones, 1 the used and expired. Listeners
 * hear of every reply.
 */
public class RedPaperListModel extends ApiModel {

    public ArrayList<REDPAPER_INFO> repaper_list = new ArrayList<REDPAPER_INFO>();
    public PAGINATED paginated = new PAGINATED();

    public RedPaperListModel(Context context) {
        super(context);
    }

    public void getRedPaperInfo(int flag) {
        fetch(flag, false);
    }

    public void getRedPaperInfoMore(int flag) {
        fetch(flag, true);
    }

    private void fetch(int flag, boolean more) {
        final Reply fill = fill(repaper_list, more, REDPAPER_INFO::fromJson);
        post(ProtocolConst.REDPAPER, page(json("flag", flag), repaper_list, more), false, true, jo -> {
            fill.parse(jo);
            paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        });
    }
}
