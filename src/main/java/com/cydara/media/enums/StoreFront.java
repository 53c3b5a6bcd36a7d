/*
 * Maps a store-front string to an enum value: only an exact match on _SUPER gives MYTV_SUPER, and
 * any other string, including null, gives MYTV4_0.
 */
package com.cydara.media.enums;

public enum StoreFront {

    MYTV_SUPER,
    MYTV4_0;

    private final static String _SUPER = "mytv_super";
    private final static String _4_0 = "mytv4_0";

    public static StoreFront getStoreFront(String storeFront) {
        if (_SUPER.equals(storeFront)) {
            return MYTV_SUPER;
        } else {
            return MYTV4_0;
        }
    }

}
