package common.offline;

import android.content.Context;

import app.sync.SyncManager;

/**
 * Gets a micro-app ready to work offline: its documents are pulled into the device's document
 * store while the app is open.
 */
public class OfflineManager {
    private static OfflineManager instance;

    public static synchronized OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void prepare(Context context, String categoryId) {
        SyncManager sync = SyncManager.getInstance(context);
        sync.setCurrentPluginId(categoryId);
        sync.startPullReplication();
    }
}
