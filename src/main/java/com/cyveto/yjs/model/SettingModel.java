/*
 * Sends the account-setting requests and stores only one reply: fetchUserInfo parses the reply's
 * data object into userSettingInfo. The SMS, mobile, e-mail and password calls post their fields
 * with no reply handler, so their results reach only the listeners.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.USER_SETTING;

/**
 * The account settings: mobile, e-mail and login password. Listeners hear only of successful
 * replies.
 */
public class SettingModel extends ApiModel {

    /** null until loaded. */
    public USER_SETTING userSettingInfo;

    public SettingModel(Context context) {
        super(context);
    }

    public void fetchUserInfo() {
        // Each fetch replaces userSettingInfo with a new parse of the data object, so it always
        // holds the last loaded settings.
        post(ProtocolConst.SETTING_INFO, json(), false, false,
                jo -> userSettingInfo = USER_SETTING.fromJson(jo.optJSONObject("data")));
    }

    /** Sends an SMS code to mobile. */
    public void sendSms(String mobile) {
        post(ProtocolConst.SETTING_CHECKCODE, json("mobile", mobile), false, false, null);
    }

    public void bindMobile(String login_password, String mobile, String code) {
        // The mobile is bound with the login password together with the SMS code that sendSms had
        // sent to that number, so sendSms is called first.
        post(ProtocolConst.SETTING_BINDMOBILE, json("password", login_password, "mobile", mobile, "code", code),
                true, false, null);
    }

    public void setEmail(String email) {
        post(ProtocolConst.SETTING_SETMAIL, json("email", email), true, false, null);
    }

    public void modifyPassword(String old_pwd, String new_pwd) {
        post(ProtocolConst.SETTING_MODIFYPASSWORD, json("old_password", old_pwd, "new_password", new_pwd),
                true, false, null);
    }
}
