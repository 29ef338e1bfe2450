/*
 * Pages two lists: the referred members, and the commission rows of one member chosen by
 * reg_user_id. Each list has a start fetch and a More fetch. The start fetch passes more false to
 * page and fill and lets the caller choose the wait dialog. The More fetch passes true to both and
 * never shows the dialog.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.RECOMMEND_MEMBER;
import com.cyveto.yjs.protocol.RECOMMEND_MEMBER_RE;

import java.util.ArrayList;

/**
 * The members the user has referred, and the commissions one of them earned the user, page by
 * page. Listeners hear only of successful replies and read their paginated.
 */
public class RecommendMemberModel extends ApiModel {

    public ArrayList<RECOMMEND_MEMBER> recommendMemberList = new ArrayList<RECOMMEND_MEMBER>();
    public ArrayList<RECOMMEND_MEMBER_RE> recommendMemberReList = new ArrayList<RECOMMEND_MEMBER_RE>();

    public RecommendMemberModel(Context context) {
        super(context);
    }

    public void fetchRecommendMember(boolean loading) {
        post(ProtocolConst.RECOMMEND_MEMBER, page(json(), recommendMemberList, false), loading, false,
                fill(recommendMemberList, false, RECOMMEND_MEMBER::fromJson));
    }

    public void fetchRecommendMemberMore() {
        post(ProtocolConst.RECOMMEND_MEMBER, page(json(), recommendMemberList, true), false, false,
                fill(recommendMemberList, true, RECOMMEND_MEMBER::fromJson));
    }

    /**
     * The More call must get the same reg_user_id as this one, since it adds its page to
     * recommendMemberReList whatever member it names. To show a new member, call this again, which
     * starts the list over.
     */
    public void fetchRecommendMemberRe(String reg_user_id, boolean loading) {
        post(ProtocolConst.RECOMMEND_MEMBER_RE, page(json("reg_user_id", reg_user_id), recommendMemberReList, false),
                loading, false, fill(recommendMemberReList, false, RECOMMEND_MEMBER_RE::fromJson));
    }

    public void fetchRecommendMemberReMore(String reg_user_id) {
        post(ProtocolConst.RECOMMEND_MEMBER_RE, page(json("reg_user_id", reg_user_id), recommendMemberReList, true),
                false, false, fill(recommendMemberReList, true, RECOMMEND_MEMBER_RE::fromJson));
    }
}
