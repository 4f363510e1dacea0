package dhq__.download;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.core.DownloadCodes;
import app.download.DownloadItem;
import app.download.VideoDownloadManager;

/**
 * The app's download queue: at most MAX_RUNNING downloads run at once and the others wait,
 * higher priority first, then in the order they came. The content now open (currentContentId) goes
 * ahead of the others. A cid is queued once; remove() frees its place for the next one.
 */
public class DownloadQueue {

    public static final int MAX_RUNNING = 3;

    private static DownloadQueue instance;

    private final LinkedHashMap<String, VideoDownloadManager.DownloadTask> running = new LinkedHashMap<>();
    private final List<DownloadItem> waiting = new ArrayList<>();
    private final LinkedHashMap<String, VideoDownloadManager.DownloadTask> waitingTasks = new LinkedHashMap<>();
    private String currentContentId;

    public static synchronized DownloadQueue getInstance() {
        if (instance == null) {
            instance = new DownloadQueue();
        }
        return instance;
    }

    public synchronized void enqueue(DownloadItem item, VideoDownloadManager.DownloadTask task) {
        if (running.containsKey(item.getCid()) || waitingTasks.containsKey(item.getCid())) {
            return;
        }
        int index = 0;
        while (index < waiting.size() && rank(waiting.get(index)) >= rank(item)) {
            index++;
        }
        waiting.add(index, item);
        waitingTasks.put(item.getCid(), task);
        DownloadCodes.setCode(item.getCid(), DownloadCodes.QUEUED);
        startNext();
    }

    /** Takes the cid out of the queue, running or waiting, and starts the next one. */
    public synchronized void remove(String cid) {
        // Paused, failed or cancelled: the cid is no longer downloading (a completion sets its code after this).
        DownloadCodes.remove(cid);
        running.remove(cid);
        if (waitingTasks.remove(cid) != null) {
            for (int i = 0; i < waiting.size(); i++) {
                if (waiting.get(i).getCid().equals(cid)) {
                    waiting.remove(i);
                    break;
                }
            }
        }
        startNext();
    }

    /** The content now open: its download, when waiting, runs next. */
    public synchronized void setCurrentContentId(String cid) {
        currentContentId = cid;
        for (int i = 0; i < waiting.size(); i++) {
            if (waiting.get(i).getCid().equals(cid)) {
                waiting.add(0, waiting.remove(i));
                break;
            }
        }
    }

    public synchronized boolean isQueued(String cid) {
        return running.containsKey(cid) || waitingTasks.containsKey(cid);
    }

    public synchronized int getRunningCount() {
        return running.size();
    }

    private int rank(DownloadItem item) {
        return item.getCid().equals(currentContentId) ? Integer.MAX_VALUE : item.getPriority();
    }

    private void startNext() {
        while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
            DownloadItem next = waiting.remove(0);
            VideoDownloadManager.DownloadTask task = waitingTasks.remove(next.getCid());
            running.put(next.getCid(), task);
            DownloadCodes.setCode(next.getCid(), DownloadCodes.STARTING);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
