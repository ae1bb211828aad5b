/*
 * Passes page load progress from the web view to the activity's progress bar, which WebView
 * reports from 0 to 100.
 */
package com.alrofen.fgpnew;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ChromeClient extends WebChromeClient {

    private final WebBrowserActivity activity;

    ChromeClient(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.loadingProgress.setProgress(newProgress);
    }
}
