/*
 * Loads a category's article titles page by page, and one article's full content. fetchTitleMore
 * passes more true and adds its page to msg_list for whatever catid it is given, so callers pass
 * the catid of the preceding fetchTitle. fetchContent's Reply replaces messageContent with the
 * article built from the reply's data object.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.MESSAGE;

import java.util.ArrayList;

/**
 * The articles of one article category, page by page, and one article's content. Listeners hear
 * only of successful replies.
 */
public class MsgModel extends ApiModel {

    public ArrayList<MESSAGE> msg_list = new ArrayList<MESSAGE>();
    /** The article of fetchContent; null until it has loaded. */
    public MESSAGE messageContent;

    public MsgModel(Context context) {
        super(context);
    }

    public void fetchTitle(String catid) {
        post(ProtocolConst.ARTICLE_LIST, page(json("catid", catid), msg_list, false), true, false, fill(msg_list, false, MESSAGE::fromJson));
    }

    public void fetchTitleMore(String catid) {
        post(ProtocolConst.ARTICLE_LIST, page(json("catid", catid), msg_list, true), false, false, fill(msg_list, true, MESSAGE::fromJson));
    }

    public void fetchContent(int message_id) {
        post(ProtocolConst.ARTICLE_CONTENT, json("id", message_id), true, false,
                jo -> messageContent = MESSAGE.fromJson(jo.optJSONObject("data")));
    }
}
