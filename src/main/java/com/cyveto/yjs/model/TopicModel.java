/*
 * Loads one topic into topic and posts the purchase-code requests. Nothing from a check-code reply
 * is stored here, so listeners read its data themselves.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.TOPIC;

/**
 * A topic and its purchase-code check. Listeners hear of every reply and check its status
 * themselves; a check-code reply reaches them under its act ("init" or "check") instead of a URL.
 */
public class TopicModel extends ApiModel {

    /** null until a topic has loaded. */
    public TOPIC topic;

    public TopicModel(Context context) {
        super(context);
    }

    public void fetchTopic(String topic_id) {
        post(ProtocolConst.TOPIC_INDEX, json("topic_id", topic_id), true, true,
                jo -> topic = TOPIC.fromJson(jo.optJSONObject("data")));
    }

    /**
     * act "init" asks for the code page's title and text (data {title, com_html}); "check" checks
     * code for the topic.
     */
    public void requestCheckCode(String act, String topic_id, String code) {
        // act is passed twice: once as the name listeners get in place of TOPIC_CHECKCODE, and
        // once in the body.
        post(ProtocolConst.TOPIC_CHECKCODE, act, json("act", act, "topic_id", topic_id, "code", code), true, true, null);
    }
}
