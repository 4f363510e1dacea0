package common.offline;

import android.content.Context;

import com.cysaro.dronalite.Utils.Utils;

import app.sync.SyncManager;

/**
 * Gets a micro-app ready to work offline: its documents are pulled into the device's document
 * store while the app is open. The pull needs the app's environment (Utils.lastSsid): a micro-app
 * whose environment is still to be chosen pulls once it is (environmentChosen).
 */
public class OfflineManager {
    private static OfflineManager instance;
    /** The context of a pull that waits for the environment, else null. */
    private Context waitingPull;

    public static synchronized OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void prepare(Context context, String categoryId) {
        SyncManager sync = SyncManager.getInstance(context);
        sync.setCurrentPluginId(categoryId);
        if (Utils.lastSsid == null) {
            waitingPull = context.getApplicationContext();
            return;
        }
        sync.startPullReplication();
    }

    /** The micro-app's environment is set (AppState.setCurrentEnv): a waiting pull starts. */
    public void environmentChosen() {
        if (waitingPull != null) {
            SyncManager.getInstance(waitingPull).startPullReplication();
            waitingPull = null;
        }
    }
}
