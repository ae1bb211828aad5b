/*
 * A dialog button handler bound to one flash address; a click passes that address to the
 * activity's loadFlashFile.
 */
package com.alrofen.fgpnew;

import android.content.DialogInterface;

// Plays the .swf through the loader page
class PreviewClickListener implements DialogInterface.OnClickListener {

    private final WebBrowserActivity activity;
    private final String flashUrl;

    PreviewClickListener(WebBrowserActivity activity, String flashUrl) {
        this.activity = activity;
        this.flashUrl = flashUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadFlashFile(flashUrl);
    }
}
