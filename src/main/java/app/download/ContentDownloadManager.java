package app.download;

import com.liulishuo.filedownloader.FileDownloader;

import java.util.Observable;
import java.util.Observer;

import dhq__.data.DownloadDatabase;

/**
 * The running downloads as DownloadListenerRegistry holds them, one ContentDownloadTask per cid.
 */
public class ContentDownloadManager {

    /**
     * The running download of one cid, the engine's task downloadId. Pausing it pauses that task
     * (also when the download row is already deleted) and marks the row as no longer running.
     */
    public static class ContentDownloadTask implements Observer {

        public final String cid;
        public final int downloadId;
        public boolean paused;

        public ContentDownloadTask(String cid, int downloadId) {
            this.cid = cid;
            this.downloadId = downloadId;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
            if (paused) {
                FileDownloader.getImpl().pause(downloadId);
                DownloadDatabase.getInstance().updateProgress(cid, String.valueOf(DownloadDatabase.getInstance().getProgress(cid)), "false");
            }
        }

        /** Same notices as VideoDownloadManager.DownloadTask: "paused" or a Boolean. */
        @Override
        public void update(Observable observable, Object data) {
            if ("paused".equals(data) || Boolean.TRUE.equals(data)) {
                setPaused(true);
            }
        }
    }
}
