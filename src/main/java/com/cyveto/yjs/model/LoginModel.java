/*
 * Posts the user name and password to SIGNIN and, on success, stores the session where later
 * requests can find it. The overridden OnMessageResponse records the reply's STATUS before the
 * base class runs, so a listener can read responseStatus for failed sign-ins too.
 */
package com.cyveto.yjs.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.callback.MyCookieManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with user name and password. A successful sign-in keeps the session itself, as the
 * login screen does: the "userInfo" preferences, the SESSION singleton and the cookies. Listeners
 * hear of every reply and read responseStatus.
 */
public class LoginModel extends ApiModel {

    public STATUS responseStatus;

    public LoginModel(Context context) {
        super(context);
        // Signing in must not send the user to the login screen.
        toLogin = false;
    }

    public void login(String user_name, String password) {
        post(ProtocolConst.SIGNIN, json("user_name", user_name, "password", password), false, true, jo -> {
            SESSION session = SESSION.fromJson(jo.optJSONObject("data").optJSONObject("session"));
            // commit, unlike apply, writes synchronously, so uid, sid and euid are on disk by the
            // time the cookies are saved.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
            editor.putString("uid", session.uid);
            editor.putString("sid", session.sid);
            editor.putString("euid", session.euid);
            editor.commit();
            MyCookieManager.getInstance().saveToSP(mContext);
        });
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Set before calling super so that whatever super runs sees the status of this reply, not
        // the previous one.
        responseStatus = parseSTATUS(jo);
        super.OnMessageResponse(url, jo, status);
    }
}
