/*
 * Full-screen or not, in landscape or in portrait, as setUIStatus receives it.
 */
package com.cydara.media.enums;

public enum DisplayStatus {
    FULL_SCREEN_LANDSCAPE,
    NON_FULL_SCREEN_LANDSCAPE,
    FULL_SCREEN_PORTRAIT,
    NON_FULL_SCREEN_PORTRAIT
}
