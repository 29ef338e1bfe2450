/*
 * Both requests pass always, so listeners hear of failed replies as well. The fields change only
 * on success and otherwise keep their previous values.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.PHOTO;

import java.util.ArrayList;

/**
 * A flagship brand's introduction (HTML) and photos. Listeners hear of every reply: their
 * screens show an empty page when nothing came.
 */
public class FlagshipContentModel extends ApiModel {

    public String brandsIntroduce;
    public ArrayList<PHOTO> photoList = new ArrayList<PHOTO>();

    public FlagshipContentModel(Context context) {
        super(context);
    }

    public void fetchBrandsIntroduce(String goodbrand_id) {
        post(ProtocolConst.FLAGSHIP_INTRO, json("goodbrand_id", goodbrand_id), true, true,
                jo -> brandsIntroduce = jo.optString("data"));
    }

    public void fetchBrandsPhoto(String goodbrand_id) {
        // Photos load without a progress dialog and replace photoList whole.
        post(ProtocolConst.FLAGSHIP_PHOTO, json("goodbrand_id", goodbrand_id), false, true, fill(photoList, false, PHOTO::fromJson));
    }
}
