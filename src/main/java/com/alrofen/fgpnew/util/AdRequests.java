/*
 * Builds a default ad request with no targeting set.
 */
package com.alrofen.fgpnew.util;

import com.google.android.gms.ads.AdRequest;

public class AdRequests {

    public static AdRequest build() {
        return new AdRequest.Builder().build();
    }
}
