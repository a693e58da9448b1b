/*
 * Immutable snapshot of one download's URL, id, status and local URI. The id is negative when
 * DownloadManager has no entry to act on.
 */
package cn.m4399.operate;

import android.net.Uri;

/**
 * A download as DownloadManager knows it: status 0 = package installed, GameDownloader.STATUS_NONE =
 * no download, else DownloadManager's STATUS_*.
 */
public class DownloadTask {
    private final String url;
    private final long id;
    private final int status;
    private final String localUri;

    DownloadTask(String url, long id, int status, String localUri) {
        this.url = url;
        this.id = id;
        this.status = status;
        this.localUri = localUri;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        // Turns the file URI into a filesystem path; returns null while the download has no local
        // file.
        return localUri == null ? null : Uri.parse(localUri).getPath();
    }

    public int getStatus() {
        return status;
    }

    public void cancel() {
        // Negative ids mark installed or unknown tasks, so there is nothing to remove.
        if (id >= 0) {
            GameDownloader.manager().remove(id);
        }
    }
}
