package app.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of each download in this process, by cid, as the download queue and its tasks set
 * it; deleting the cid's download row clears it. A cid with no code is not being downloaded.
 */
public class DownloadCodes {
    public static final int NONE = 0;
    /** Waiting in the queue for a free slot. */
    public static final int QUEUED = 1;
    /** Taken from the queue; the connection is being opened. */
    public static final int STARTING = 2;
    /** Bytes are arriving. */
    public static final int RUNNING = 3;
    /** Finished in this process: a new request for it is answered as complete. */
    public static final int COMPLETED = -3;

    private static final ConcurrentHashMap<String, Integer> codes = new ConcurrentHashMap<String, Integer>();

    public static int getCode(String cid) {
        Integer code = cid == null ? null : codes.get(cid);
        return code == null ? NONE : code;
    }

    public static void setCode(String cid, int code) {
        if (code == NONE) {
            codes.remove(cid);
        } else {
            codes.put(cid, code);
        }
    }

    public static void remove(String cid) {
        codes.remove(cid);
    }

    public static boolean isQueued(String cid) {
        return getCode(cid) == QUEUED;
    }

    public static boolean isStarting(String cid) {
        return getCode(cid) == STARTING;
    }

    public static boolean isRunning(String cid) {
        return getCode(cid) == RUNNING;
    }
}
