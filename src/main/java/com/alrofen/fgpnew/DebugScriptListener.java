/*
 * Loads the typed text into the web view as a URL and keeps it in the activity's lastScript; a
 * javascript: address runs in the current page.
 */
package com.alrofen.fgpnew;

import android.view.View;
import android.widget.EditText;

class DebugScriptListener implements View.OnClickListener {

    private final WebBrowserActivity activity;
    private final EditText inputText;

    DebugScriptListener(WebBrowserActivity activity, EditText inputText) {
        this.activity = activity;
        this.inputText = inputText;
    }

    @Override
    public void onClick(View v) {
        activity.lastScript = inputText.getText().toString();
        activity.webView.loadUrl(activity.lastScript);
    }
}
