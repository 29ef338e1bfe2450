/*
 * Pages the refund requests into refundList, and posts a new request with no Reply, so only
 * listeners learn whether it was accepted.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.ORDER_GOODS_LIST;
import com.cyveto.yjs.protocol.REFUND;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's refund requests, and asking for a new one. Listeners hear only of successful
 * replies.
 */
public class RefundModel extends ApiModel {

    public ArrayList<REFUND> refundList = new ArrayList<REFUND>();

    public RefundModel(Context context) {
        super(context);
    }

    public void fetchRefundList() {
        post(ProtocolConst.REFUND_LIST, page(json(), refundList, false), true, false, fill(refundList, false, REFUND::fromJson));
    }

    public void fetchRefundListMore() {
        post(ProtocolConst.REFUND_LIST, page(json(), refundList, true), false, false, fill(refundList, true, REFUND::fromJson));
    }

    /**
     * type is "退货" (return) or "返修" (repair); each of goods carries in goods_number how many to
     * send back.
     */
    public void requestRefund(String order_id, String order_sn, String type, String express_company,
                              String express_number, String reason, String remark, List<ORDER_GOODS_LIST> goods) {
        // Each line's toJson object goes into one array, sent as "goods" in the order of the list.
        // goods must not be null, as the for-each loop reads it without a check.
        JSONArray lines = new JSONArray();
        try {
            for (ORDER_GOODS_LIST g : goods) {
                lines.put(g.toJson());
            }
        } catch (JSONException e) {
        }
        // All values go in one flat object with the goods array nested under "goods". With no
        // Reply, a successful request leaves refundList unchanged, so the list must be fetched
        // again to show the new request.
        post(ProtocolConst.REFUND_REQUEST, json("order_id", order_id, "order_sn", order_sn, "type", type,
                "express_company", express_company, "express_number", express_number, "reason", reason,
                "remark", remark, "goods", lines), true, false, null);
    }
}
