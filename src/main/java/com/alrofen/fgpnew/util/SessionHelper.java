/*
 * Wraps an activity so that refresh can hide its status and navigation bars again; of is the only
 * way to build one.
 */
package com.alrofen.fgpnew.util;

import android.app.Activity;
import android.view.View;

public class SessionHelper {

    private final Activity activity;

    private SessionHelper(Activity activity) {
        this.activity = activity;
    }

    public static SessionHelper of(Activity activity) {
        return new SessionHelper(activity);
    }

    // Puts the window back into immersive full screen: no status or navigation bar until a swipe
    public void refresh() {
        // The LAYOUT flags keep the content sized as if the bars were absent, so it does not jump
        // when a bar shows. The call replaces the whole visibility setting rather than adding to
        // it.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
