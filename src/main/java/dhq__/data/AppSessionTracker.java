package dhq__.data;

import android.content.Context;

import dhq__.core.AppState;

/**
 * Ties the app's store to the running process. Every screen, service and receiver calls
 * initialize before it reads the store.
 */
public class AppSessionTracker {

    /** Makes DownloadDatabase usable with the application's context. */
    public static void initialize(Context context) {
        DownloadDatabase.attach(context);
    }

    /**
     * The app went to the background. The store stays open: the background report, the workers and
     * the tasks still running read it, and closing it would fail their queries.
     */
    public static void endSession(Context context) {
    }

    /** Signing out: the signed-in user is no longer known in memory. */
    public static void clearSession(Context context) {
        AppState.getInstance().setUserId(null);
        AppState.getInstance().setPendingAccess(null);
    }

    /** The database files were deleted: the next use makes a new one. */
    public static void reset() {
        DownloadDatabase.getInstance().close();
    }
}
