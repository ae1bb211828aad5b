/*
 * A Runnable bound to one activity; running it reloads that activity's web view, whatever page it
 * shows at that moment.
 */
package com.alrofen.fgpnew;

// Posted by a refresh once the cache is cleared: loads the page again
class ClearCacheTask implements Runnable {

    private final WebBrowserActivity activity;

    ClearCacheTask(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.reload();
    }
}
