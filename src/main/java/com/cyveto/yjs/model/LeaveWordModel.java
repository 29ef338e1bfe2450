/*
 * Lists the user's messages with getList and getMore, which pass the same more flag to page and
 * fill, and posts a new message with leaveAdd. Every request passes true as post's fourth
 * argument, which is why listeners see failures too. leaveAdd hands post no Reply, so its answer
 * changes no field and only the listeners learn of it.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.LEAVEWORD;

import java.util.ArrayList;

/**
 * The user's messages to the shop, page by page, and leaving a new one. Listeners hear of every
 * reply and check its status themselves.
 */
public class LeaveWordModel extends ApiModel {

    public ArrayList<LEAVEWORD> leaveList = new ArrayList<LEAVEWORD>();

    public LeaveWordModel(Context context) {
        super(context);
    }

    public void getList() {
        post(ProtocolConst.LEAVEWORD_LIST, page(json(), leaveList, false), true, true, fill(leaveList, false, LEAVEWORD::fromJson));
    }

    public void getMore() {
        post(ProtocolConst.LEAVEWORD_LIST, page(json(), leaveList, true), false, true, fill(leaveList, true, LEAVEWORD::fromJson));
    }

    /** msg_type 0-4 is the kind of message, as the screen's choices give it. */
    public void leaveAdd(int msg_type, String title, String content) {
        post(ProtocolConst.LEAVEWORD_ADD, json("msg_type", msg_type, "msg_title", title, "msg_content", content), true, true, null);
    }
}
