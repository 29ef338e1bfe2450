/*
 * Posts last_id to the poll endpoint and lets a fill Reply, with more false, load the returned
 * notices into noticeList. Clearing toLogin in the constructor, before any fetch, is what keeps
 * the poll from opening the login screen.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.NOTICE;

import java.util.ArrayList;

/**
 * Notices newer than the last one seen, polled by NoticeService in the background: no wait dialog
 * and no login screen. Listeners hear only of successful replies.
 */
public class NoticeModel extends ApiModel {

    public ArrayList<NOTICE> noticeList = new ArrayList<NOTICE>();

    public NoticeModel(Context context) {
        super(context);
        toLogin = false;
    }

    public void fetchNotice(int last_id) {
        post(ProtocolConst.NOTICE, json("last_id", last_id), false, false, fill(noticeList, false, NOTICE::fromJson));
    }
}
