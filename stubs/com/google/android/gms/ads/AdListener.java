// Stand-in for the mobile ads listener (see AdView): the events that the stand-in banner reports.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
