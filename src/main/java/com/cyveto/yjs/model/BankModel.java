/*
 * All three requests pass always, so listeners hear of failed replies too. OnMessageResponse
 * stores the parsed status before passing each reply on, which lets listeners tell success from
 * failure through responseStatus. Only getBankList parses data, and a successful reply replaces
 * banks_list whole.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.BANK;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banks a card can be of, and binding the user's card. Listeners hear of every reply and read
 * responseStatus.
 */
public class BankModel extends ApiModel {

    public STATUS responseStatus;
    public ArrayList<BANK> banks_list = new ArrayList<BANK>();

    public BankModel(Context context) {
        super(context);
    }

    public void getBankList() {
        post(ProtocolConst.BANK_LIST, json(), true, true, fill(banks_list, false, BANK::fromJson));
    }

    /** type 0 binds the card, confirmed by an SMS code. */
    public void bindBank(int type, String bank_name, String bank_num, String bank_username, String mobile_code) {
        // mobile_code carries the SMS code the user entered, sent together with the card details.
        post(ProtocolConst.BANK_BIND, json("type", type, "bank_name", bank_name, "bank_num", bank_num,
                "bank_username", bank_username, "mobile_code", mobile_code), true, true, null);
    }

    /** type 1 unbinds the card. */
    public void unbindBank(int type) {
        post(ProtocolConst.BANK_BIND, json("type", type), true, true, null);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Set before the super call, so it already holds this reply's status when the reply is
        // passed on; a failed reply sets it too.
        responseStatus = parseSTATUS(jo);
        super.OnMessageResponse(url, jo, status);
    }
}
