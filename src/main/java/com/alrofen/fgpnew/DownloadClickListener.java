/*
 * A dialog button handler bound to one flash address; a click builds a DownloadManager request and
 * enqueues it, and the system service runs the download from there.
 */
package com.alrofen.fgpnew;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

// Queues the .swf with the system's download manager, into the downloads folder
class DownloadClickListener implements DialogInterface.OnClickListener {

    private final WebBrowserActivity activity;
    private final String flashUrl;

    DownloadClickListener(WebBrowserActivity activity, String flashUrl) {
        this.activity = activity;
        this.flashUrl = flashUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(flashUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file is named by the URL's last path segment, e.g. game.swf for
        // .../games/game.swf?v=2, since the query is not part of the path.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
