/*
 * Reacts to banner clicks for the activity: the click time goes to preferences and the ad view
 * leaves the layout.
 */
package com.alrofen.fgpnew;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {

    private final WebBrowserActivity activity;

    BannerAdListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    // A clicked banner stays hidden for a while (see AdTimer)
    @Override
    public void onAdClicked() {
        activity.prefs.edit().putLong("AD_TIME", System.currentTimeMillis()).apply();
        // GONE frees the banner's space as well as hiding it.
        activity.findViewById(R.id.adView).setVisibility(View.GONE);
    }
}
