/*
 * Downloads a new APK in the background and reports how far it has got. downloadApk enqueues the
 * request and starts watching the downloads provider. Each change there triggers reportProgress,
 * which reads this download's bytes and status and passes them to the listener. The observer
 * unregisters itself when the status reaches success. downloadId is the state shared between the
 * enqueue step and the progress reads. setUpdateListener can be called before or after
 * downloadApk, but progress reported while no listener is set is dropped.
 */
package com.kr.police.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads the app's new APK through the platform's download service, with a notification under
 * the given title and description, and reports its progress to the update listener.
 */
public class AppDownloadManager {
    public interface OnUpdateListener {
        /**
         * Both values are byte counts, done so far and total, not percentages.
         */
        void update(int progress, int max);
    }

    /**
     * The provider path of this app's own downloads. Registering with descendants set means a
     * change to any of them fires onChange.
     */
    private static final Uri DOWNLOADS = Uri.parse("content://downloads/my_downloads");

    private final Activity activity;
    private final DownloadManager downloadManager;
    private OnUpdateListener updateListener;
    /**
     * -1 means that nothing has been enqueued yet.
     */
    private long downloadId = -1;
    /**
     * The Handler on the main looper makes onChange, and so the listener, run on the main thread,
     * where views can be updated.
     */
    private final ContentObserver progressObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reportProgress();
        }
    };

    public AppDownloadManager(Activity activity) {
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setUpdateListener(OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void downloadApk(String apkUrl, String title, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A fixed file name in the app's external files folder, so each download targets the same
        // place.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "police.apk");
        request.setMimeType("application/vnd.android.package-archive");
        // Kept so that reportProgress can query only this download.
        downloadId = downloadManager.enqueue(request);
        // Registered after enqueue, so downloadId is already set by the first callback.
        activity.getContentResolver().registerContentObserver(DOWNLOADS, true, progressObserver);
    }

    private void reportProgress() {
        // Filtering by id matters because the observer fires for any change under the watched
        // path, including other downloads.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                int done = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // The total reads -1 until the download service knows the size. For example,
                // update(0, -1) can arrive before the first response.
                int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (updateListener != null) {
                    updateListener.update(done, total);
                }
                // Stops watching once the download has fully succeeded. Later changes then cause
                // no more callbacks.
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    activity.getContentResolver().unregisterContentObserver(progressObserver);
                }
            }
        } finally {
            // In finally, so the cursor closes even when a column read or the listener throws.
            cursor.close();
        }
    }
}
