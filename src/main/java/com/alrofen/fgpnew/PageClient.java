/*
 * Follows page loads for the activity. A start shows the progress bar and records the address in
 * the address field and lastUrl, a finish hides the bar, and each loaded resource is checked for a
 * .swf path.
 */
package com.alrofen.fgpnew;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

class PageClient extends WebViewClient {

    private final WebBrowserActivity activity;

    PageClient(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingProgress.setVisibility(View.VISIBLE);
        activity.urlText.setText(url);
        activity.lastUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingProgress.setVisibility(View.GONE);
    }

    // Each .swf that the page loads can be downloaded or played from the flash button
    @Override
    public void onLoadResource(WebView view, String url) {
        String path = Uri.parse(url).getPath();
        // Only the path is tested, in any letter case, so game.SWF?v=2 counts; the flash button is
        // shown only when add reports the address as new.
        if (path != null && path.toLowerCase(Locale.US).endsWith(".swf") && activity.flashUrls.add(url)) {
            activity.flashButton.setVisibility(View.VISIBLE);
        }
    }
}
