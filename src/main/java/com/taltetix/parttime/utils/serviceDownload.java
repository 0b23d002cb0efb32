/*
 * Queues a URL with the system DownloadManager. The file is saved in the app's external files
 * Downloads directory under a name that URLUtil guesses from the URL, and a notification stays
 * visible while the download runs and after it finishes.
 */
package com.taltetix.parttime.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public class serviceDownload {

    public static void setDownload(Context context, String downloadUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(downloadUrl, null, null));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the system performs the transfer in the background.
        downloadManager.enqueue(request);
    }
}
