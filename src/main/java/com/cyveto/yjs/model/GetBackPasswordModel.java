/*
 * Keeps no state and parses nothing. Each step sends user_name again, and the later steps send the
 * SMS code too, so the screen must hold both between calls. Replies reach listeners unchanged, and
 * any reply data, such as the masked mobile number, is read there.
 */
package com.cyveto.yjs.model;

import android.content.Context;

/**
 * Resetting a forgotten password in steps: the user name, an SMS code to its mobile, the new
 * password. Listeners hear only of successful replies, each of which moves the screen on a step.
 */
public class GetBackPasswordModel extends ApiModel {

    public GetBackPasswordModel(Context context) {
        super(context);
    }

    /** Reply data {mobile}: the masked number the code goes to. */
    public void checkUsername(String user_name) {
        post(ProtocolConst.GETBACK_CHECKUSERNAME, json("user_name", user_name), true, false, null);
    }

    /** Sends the code again; reply data {mobile}. */
    public void getCode(String user_name) {
        post(ProtocolConst.GETBACK_GETCODE, json("user_name", user_name), true, false, null);
    }

    public void checkCode(String user_name, String code) {
        // The code is checked on its own first; modifyPassword sends it again together with the
        // new password.
        post(ProtocolConst.GETBACK_CHECKCODE, json("user_name", user_name, "code", code), true, false, null);
    }

    public void modifyPassword(String new_pwd, String confirm_pwd, String user_name, String code) {
        post(ProtocolConst.GETBACK_UPDATEPWD, json("password", new_pwd, "confirm_password", confirm_pwd,
                "user_name", user_name, "code", code), true, false, null);
    }
}
