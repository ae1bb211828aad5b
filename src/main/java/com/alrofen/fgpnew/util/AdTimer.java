/*
 * Decides from a stored click time whether the banner should still be hidden.
 */
package com.alrofen.fgpnew.util;

public class AdTimer {

    private static final long HIDE_MILLIS = 24 * 60 * 60 * 1000L;

    // The banner stays hidden for a day after it was clicked
    public static boolean shouldHideAd(long adTime) {
        return System.currentTimeMillis() - adTime < HIDE_MILLIS;
    }
}
