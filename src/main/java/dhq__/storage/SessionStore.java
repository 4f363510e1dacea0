package dhq__.storage;

import android.content.Context;

import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;

/**
 * The signed-in session on this device, as the store keeps it.
 */
public class SessionStore {
    private static final SessionStore instance = new SessionStore();
    private Context context;

    public static synchronized SessionStore getInstance(Context context) {
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    /** Signs out on this device: the user's rows (tokens, keys, MPIN, settings) are removed. */
    public void clear() {
        AppSessionTracker.initialize(context);
        DownloadDatabase database = DownloadDatabase.getInstance();
        String userId = database.getCurrentUser();
        if (userId != null) {
            database.clearDatabaseForUser(context, userId);
        }
        AppSessionTracker.clearSession(context);
    }
}
