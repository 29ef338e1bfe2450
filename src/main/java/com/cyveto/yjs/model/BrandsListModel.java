/*
 * Both public fetch methods go through fetch. It puts the FILTER in the body, asks for the first
 * page or the page after brandsList, and lets fill replace or extend the list. Only the first page
 * shows a progress dialog.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.BRANDS;
import com.cyveto.yjs.protocol.FILTER;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brands found by FILTER.keywords, page by page. Listeners hear only of successful replies.
 */
public class BrandsListModel extends ApiModel {

    public ArrayList<BRANDS> brandsList = new ArrayList<BRANDS>();

    public BrandsListModel(Context context) {
        super(context);
    }

    public void fetchBrands(FILTER filter) {
        fetch(filter, false);
    }

    public void fetchPreBrandsMore(FILTER filter) {
        fetch(filter, true);
    }

    private void fetch(FILTER filter, boolean more) {
        JSONObject json = json();
        try {
            json.put("filter", filter.toJson());
        } catch (JSONException e) {
        }
        // fill runs only on success, so a failed request leaves brandsList as it was.
        post(ProtocolConst.BRANDS_LIST, page(json, brandsList, more), !more, false, fill(brandsList, more, BRANDS::fromJson));
    }
}
