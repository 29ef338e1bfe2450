/*
 * Each request updates one field or none: fetchGoodDetail replaces goodDetail, updateGoodDetail
 * changes two prices on the goodDetail already held, and goodsDesc sets goodsWeb. updateGoodDetail
 * therefore needs fetchGoodDetail to have loaded the same goods first; otherwise it writes into
 * the empty placeholder. The favourite and cart calls parse nothing, so listeners act on the reply
 * itself.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.GOODS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One goods item: its detail, prices per attribute, description, favourite, and adding it to the
 * cart. Listeners hear only of successful replies, except for the description, whose screen tells
 * the user when there is none.
 */
public class GoodDetailModel extends ApiModel {

    public int goodId;
    /** Empty, not null, before the first load, as the screen binds its pictures at once. */
    public GOODS goodDetail = new GOODS();
    /** The description's HTML; null until loaded. */
    public String goodsWeb;

    public GoodDetailModel(Context context) {
        super(context);
    }

    public void fetchGoodDetail(int goods_id) {
        // The whole object is replaced, so references taken to the old goodDetail do not see the
        // new data.
        post(ProtocolConst.GOODSDETAIL, json("goods_id", goods_id), true, false,
                jo -> goodDetail = GOODS.fromJson(jo.optJSONObject("data")));
    }

    /** Prices of the goods with the attribute value attr_id chosen. */
    public void updateGoodDetail(int goods_id, String attr_id) {
        post(ProtocolConst.GOODSDETAIL_UPDATE, json("goods_id", goods_id, "attr_id", attr_id), true, false, jo -> {
            JSONObject data = jo.optJSONObject("data");
            // Only these two fields change; the rest of the detail stays as loaded.
            goodDetail.show_price_format = data.optString("show_price_format");
            goodDetail.market_price = data.optString("market_price");
        });
    }

    public void collectCreate(int goods_id) {
        post(ProtocolConst.COLLECTION_CREATE, json("goods_id", goods_id), true, false, null);
    }

    public void collectDelete(String goods_id) {
        post(ProtocolConst.COLLECT_DELETE, json("goods_id", goods_id), true, false, null);
    }

    public void cartCreate(int goods_id, ArrayList<Integer> spec_ids, int number) {
        cartCreate(ProtocolConst.CARTCREATE, goods_id, spec_ids, number);
    }

    /**
     * Puts number of the goods, with the chosen attribute value ids, in the cart at url (CARTCREATE,
     * or CART_BUY to buy at once). Returns the request's sequence, which its reply carries.
     */
    public int cartCreate(String url, int goods_id, ArrayList<Integer> spec_ids, int number) {
        // spec_ids is sent as a JSON array of ids, for example [12, 15]; an empty list sends [].
        return post(url, json("goods_id", goods_id, "spec", new JSONArray(spec_ids), "number", number), true, false, null);
    }

    public void goodsDesc(int goods_id) {
        // always is set, so the screen hears of a failure too; goodsWeb then keeps its old value,
        // which is null if it was never loaded.
        post(ProtocolConst.GOODSDESC, json("goods_id", goods_id), true, true, jo -> goodsWeb = jo.optString("data"));
    }
}
