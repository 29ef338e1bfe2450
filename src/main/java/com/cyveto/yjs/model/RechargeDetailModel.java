/*
 * Loads the withdrawal side of the wallet. getPacketInfo reads the bound card and mobile from the
 * same PACEKT_INFO endpoint PacketModel uses. commitRecharge asks for a withdrawal with no Reply,
 * and getRechargeDetail and getRechargeMore page the withdrawal list through fetch. The overridden
 * OnMessageResponse stores each reply's STATUS before the base class runs, so listeners can check
 * every request's outcome.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.RECHARGE;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdrawals from the wallet: the bound card, asking for one, and the list of them. Listeners
 * hear of every reply and read responseStatus.
 */
public class RechargeDetailModel extends ApiModel {

    public STATUS responseStatus;
    public PAGINATED paginated = new PAGINATED();
    public ArrayList<RECHARGE> rechargs_list = new ArrayList<RECHARGE>();
    /** The bound card's number and holder, and the user's mobile. */
    public String bank_num;
    public String bank_username;
    public String mobile_phone;
    /** A payment page's HTML. */
    public String dataString = "";

    public RechargeDetailModel(Context context) {
        super(context);
    }

    public void getPacketInfo() {
        post(ProtocolConst.PACEKT_INFO, json(), true, true, jo -> {
            JSONObject data = jo.optJSONObject("data");
            bank_num = data.optString("bank_num");
            bank_username = data.optString("bank_username");
            mobile_phone = data.optString("mobile_phone");
        });
    }

    public void commitRecharge(String amount, String passwd_wallet) {
        post(ProtocolConst.COMMIT_RECHARGE, json("amount", amount, "passwd_wallet", passwd_wallet), true, true, null);
    }

    public void getRechargeDetail(int type) {
        fetch(type, false);
    }

    public void getRechargeMore(int type) {
        fetch(type, true);
    }

    /**
     * The same more flag goes to page and fill, and paginated is replaced from the reply after the
     * rows are merged. type must match between a list fetch and its More call, since both write
     * the one rechargs_list.
     */
    private void fetch(int type, boolean more) {
        final Reply fill = fill(rechargs_list, more, RECHARGE::fromJson);
        post(ProtocolConst.RECHARGE, page(json("type", type), rechargs_list, more), false, true, jo -> {
            fill.parse(jo);
            paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
        });
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Recorded before super so the status is this reply's. That includes commitRecharge, which
        // has no Reply of its own.
        responseStatus = parseSTATUS(jo);
        super.OnMessageResponse(url, jo, status);
    }
}
