/*
 * Holds only three public lists and a constructor. The class extends BaseModel directly, not
 * ApiModel, so it has no fetch helpers, and playersList and categorygoodsList are raw ArrayLists
 * with no fixed element type.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.braneza.BeeFramework.model.BaseModel;

import java.util.ArrayList;

/**
 * The lists of the former home screen (banners, hot goods, category rows), as
 * adapter/HomeFragmentAdapter reads them. No request fills them any more.
 */
public class HomeModel_old extends BaseModel {

    public ArrayList playersList = new ArrayList();
    public ArrayList<SIMPLEGOODS> simplegoodsList = new ArrayList<SIMPLEGOODS>();
    public ArrayList categorygoodsList = new ArrayList();

    public HomeModel_old(Context context) {
        super(context);
    }
}
