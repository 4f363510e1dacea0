/*
 * Holds app-wide settings as public static fields that any code can read and overwrite, plus a few
 * accessors. The current content id is the one value with behaviour attached: setCurrentContentId
 * stores it and forwards non-null ids to the DownloadQueue singleton. Set it through that method
 * rather than the public field so the queue stays in step.
 */
package app.config;

import android.os.Environment;
import android.os.SystemClock;
import dhq__.debug.DebugConfig;
import dhq__.download.DownloadQueue;

public class AppConfig {

    public static String currentContentId;

    public static int maxCacheSize = 256;
    public static int timeoutSeconds = 22;
    public static int chunkSize = 32;

    public static final CharSequence nonceMarker           = "<@DHQ_NONCE@>";
    public static String getCurrentContentId()  { return currentContentId; }

    /**
     * Read once when the class is loaded, so the string does not follow later changes to the
     * storage location.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory().toString();

    /**
     * The id is stored even when null, but only a non-null id reaches the download queue, so
     * clearing it leaves the queue's previous id in place.
     */
    public static void setCurrentContentId(String t)
    {
        currentContentId = t;
        if (currentContentId!=null)
        {
            DownloadQueue.getInstance().setCurrentContentId(currentContentId);
        }

    }

    /**
     * Copied from DebugConfig.enabled when this class initializes; later changes to either flag do
     * not reach the other.
     */
    public static boolean debugEnabled = DebugConfig.enabled;
    public static boolean logEnabled = false;
    public static boolean analyticsEnabled  = false;

    public static boolean adsEnabled = false;
    public static boolean crashReportingEnabled = false;
    public static boolean skipMpinOnNextResume = false;
    public static String prefix="";

    /**
     * Builds a new array on each call, so a caller can change its copy without affecting other
     * callers.
     */
    public static String[] getBuildSuffixes() {
        return new String[] {"", "_beta", "_dev"};
    }

    public static int requestCode = 42;

    static {
        SystemClock.elapsedRealtime();
        String[] mailProviders=new String[] {"gmail","yahoo","rediffmail","hotmail","outlook","ymail"};
    }

    public static int cidTagKey = 1;
    public static int itemTagKey = 2;
    public static final CharSequence pushLabel = "Push Notifications";
    public static final CharSequence localLabel = "Local Notifications";
    public static boolean trialMode=false;
    public static boolean sandboxMode=false;
    /**
     * Like getBuildSuffixes, returns a fresh array on every call.
     */
    public static String[] getManufacturers() {
        return new String[] {"xiaomi", "oppo", "vivo", "letv", "honor"};
    }

}
