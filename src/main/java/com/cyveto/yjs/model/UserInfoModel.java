/*
 * Fetches the profile through Model.fetch and keeps the latest successful one in user.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.protocol.USER;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's profile. Listeners hear of every reply; user holds the last one read.
 */
public class UserInfoModel extends Model {

    public USER user;

    public UserInfoModel(Context context) {
        super(context);
    }

    public void fetchUserInfo(boolean loading) {
        // The one-argument form always opens the login screen on an invalid session.
        fetchUserInfo(loading, true);
    }

    /** toLogin false: an invalid session opens no login screen (used right after a login). */
    public void fetchUserInfo(boolean loading, boolean toLogin) {
        fetch(loading, ProtocolConst.USERINFO, null, toLogin);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        STATUS st = parseSTATUS(jo);
        // Only a successful reply replaces user; a failure keeps the previous profile. user is set
        // before the super call, so anything that call notifies already sees the new value.
        if (st != null && st.succeed == 1) {
            user = USER.fromJson(jo.optJSONObject("data"));
        }
        super.OnMessageResponse(url, jo, status);
    }
}
