/*
 * Holds one shared constant that sets a page size of ten items.
 */
package com.cyveto.yjs;

public class ShareConst {
    public static final int PAGE_COUNT=10;
}
