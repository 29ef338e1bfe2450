/*
 * getCommentList and getCommentsMore share fetch. It sends goods_id and sort_by with the page that
 * follows comment_list, and on success fills the list and paginated together. The list holds one
 * sort_by group at a time. Changing group needs getCommentList, because the next page is counted
 * from the list's current size, whichever group filled it.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.COMMENTS;
import com.cyveto.yjs.protocol.PAGINATED;

import java.util.ArrayList;

/**
 * The reviews of one goods item, of one rank group, page by page. Listeners hear only of
 * successful replies, since they read paginated.
 */
public class CommentModel extends ApiModel {

    /** Values of sort_by: good, middling and bad reviews. */
    public static final String SORTBY_HIGH = "high";
    public static final String SORTBY_GENERAL = "general";
    public static final String SORTBY_LOW = "low";

    public ArrayList<COMMENTS> comment_list = new ArrayList<COMMENTS>();
    public PAGINATED paginated;

    public CommentModel(Context context) {
        super(context);
    }

    public void getCommentList(int goods_id, String sort_by) {
        fetch(goods_id, sort_by, false);
    }

    public void getCommentsMore(int goods_id, String sort_by) {
        fetch(goods_id, sort_by, true);
    }

    private void fetch(int goods_id, String sort_by, boolean more) {
        final Reply fill = fill(comment_list, more, COMMENTS::fromJson);
        // The progress dialog shows only for a first page.
        post(ProtocolConst.COMMENTS, page(json("goods_id", goods_id, "sort_by", sort_by), comment_list, more), !more, false, jo -> {
            fill.parse(jo);
            paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        });
    }
}
