package common.offline;

import android.content.Context;

import app.sync.SyncManager;

/**
 * Gets a micro-app ready to work offline: its documents are pulled into the device's document
 * store while the app is open. The pull starts once the app's page has loaded (pageLoaded): by then
 * its environment (Utils.lastSsid) is chosen, and the page is there to get the sync events.
 */
public class OfflineManager {
    private static OfflineManager instance;
    /** The context of a pull that waits for its page, else null. */
    private Context waitingPull;

    public static synchronized OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void prepare(Context context, String categoryId) {
        SyncManager.getInstance(context).setCurrentPluginId(categoryId);
        waitingPull = context.getApplicationContext();
    }

    /** The micro-app's page has loaded (ActionButtonWebview.onPageLoadFinished): a waiting pull starts. */
    public void pageLoaded() {
        if (waitingPull != null) {
            SyncManager.getInstance(waitingPull).startPullReplication();
            waitingPull = null;
        }
    }
}
