package app.callback;

import android.content.Context;

/**
 * What a screen (or a category's zip) hears of a file download it queued through
 * VideoDownloadManager: the start, a cancel or failure, and the completion with its result.
 */
public interface DownloadCallback {

    void onFileDownloadStarted();

    void onFileDownloadCancel();

    void onFileDownloadComplete(Integer result, Context context, String cid);
}
