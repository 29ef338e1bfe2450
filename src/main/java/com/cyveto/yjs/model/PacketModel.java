/*
 * Reads the wallet info into plain public fields and posts wallet password changes.
 * getPacketInfo's Reply copies each field out of the reply's data object. The overridden
 * OnMessageResponse stores the STATUS of every reply before the base class runs, so listeners can
 * read it for both requests.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet: balances, bound bank card and wallet password. Listeners hear of every reply and
 * read responseStatus.
 */
public class PacketModel extends ApiModel {

    public STATUS responseStatus;
    /** The money that can be withdrawn. */
    public double kprice;
    /** The bound card: bank, card number and holder's name. */
    public String bank;
    public String bank_account;
    public String bank_name;
    public String mobile_phone;
    /** "0" while no wallet password is set. */
    public String pwd_wallet;

    public PacketModel(Context context) {
        super(context);
    }

    public void getPacketInfo() {
        post(ProtocolConst.PACEKT_INFO, json(), true, true, jo -> {
            JSONObject data = jo.optJSONObject("data");
            // optDouble with default 0 yields 0 when kprice is absent or not numeric, so the
            // withdrawable amount reads as zero rather than the parse failing.
            kprice = data.optDouble("kprice", 0);
            bank = data.optString("bank");
            bank_account = data.optString("bank_account");
            bank_name = data.optString("bank_name");
            mobile_phone = data.optString("mobile_phone");
            pwd_wallet = data.optString("pwd_wallet");
        });
    }

    /**
     * type 0 sets the wallet password (params passwd_wallet, mobile_phone, mobile_code), 1 changes
     * it (params oldpasswd_wallet, passwd_wallet).
     */
    public void updatePacketPwd(int type, JSONObject params) throws JSONException {
        // put adds type into the caller's own params object and returns that same object, so the
        // caller's JSONObject carries type afterwards.
        post(ProtocolConst.PACEKT_PWD, params.put("type", type), true, true, null);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        responseStatus = parseSTATUS(jo);
        super.OnMessageResponse(url, jo, status);
    }
}
