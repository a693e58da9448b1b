/*
 * Starts package downloads through the system DownloadManager and hands each outcome to
 * onTaskFinished, which installs a successful download and can be overridden. start first asks of
 * for a known state. Only when there is none does it enqueue a request and register a one-shot
 * receiver; on the matching completion broadcast, the receiver unregisters itself and queries the
 * task again. AppContext must be started, because every step uses its context.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * Downloads packages with the system DownloadManager; onTaskFinished hears of each finished task.
 */
public class GameDownloader {
    /**
     * Status of a url that DownloadManager has no entry for. It differs from 0 (installed) and
     * from DownloadManager's positive STATUS_* values.
     */
    public static final int STATUS_NONE = -1;

    static DownloadManager manager() {
        return (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The newest download of the url, or status 0 when the package is installed.
     */
    public static DownloadTask of(String url, String pkg) {
        // An installed package takes precedence over any download record.
        if (pkg != null && AppPackageUtils.isPackageInstalled(pkg)) {
            return new DownloadTask(url, -1, 0, null);
        }
        DownloadTask task = new DownloadTask(url, -1, STATUS_NONE, null);
        Cursor c = manager().query(new DownloadManager.Query());
        // Scans every download and keeps the last row whose URI matches, so when one url was
        // downloaded several times, the row the cursor lists last is the one used.
        while (c.moveToNext()) {
            if (url.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                task = new DownloadTask(url, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)),
                        c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                        c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            }
        }
        c.close();
        return task;
    }

    protected void onTaskFinished(DownloadTask task) {
        if (task.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            AppPackageUtils.installApk(task.getPath());
        }
    }

    public void download(String url) {
        start(url, null);
    }

    /**
     * A known task (or installed package) is reported at once; else the url is enqueued and reported
     * when DownloadManager broadcasts its completion.
     */
    public void start(final String url, String pkg) {
        DownloadTask task = of(url, pkg);
        // Any known state, such as running, failed, successful or installed, is reported at once
        // and no new download starts; onTaskFinished acts only on a successful one.
        if (task.getStatus() != STATUS_NONE) {
            onTaskFinished(task);
            return;
        }
        final Context ctx = AppContext.getContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS, (pkg == null ? "game" : pkg) + ".apk");
        final long id = manager().enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The completion broadcast is sent for every download, so only the id enqueued
                // here is handled.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                    ctx.unregisterReceiver(this);
                    // Queries again by url with no pkg, so the reported status is the download's
                    // final one rather than the result of the installed check.
                    onTaskFinished(of(url, null));
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 on, a receiver must be registered with an export flag; exported lets the
        // system's download broadcast reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }
}
