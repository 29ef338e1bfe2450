/*
 * A lazily created singleton whose plain public fields any screen can read or change. Only clear
 * resets them, so a new item starts with the previous item's values until clear is called.
 */
package com.cyveto.yjs.model;

import com.cyveto.yjs.protocol.GOODS;

/**
 * What the goods detail screen is working on, shared with the screens it opens: the quantity to
 * buy and the loaded detail.
 */
public class GoodDetailDraft {

    private static GoodDetailDraft instance;

    public int goodQuantity = 1;
    public GOODS goodDetail;

    public static GoodDetailDraft getInstance() {
        if (instance == null) {
            instance = new GoodDetailDraft();
        }
        return instance;
    }

    /** Back to a quantity of 1 and no detail. */
    public void clear() {
        goodQuantity = 1;
        goodDetail = null;
    }
}
