package dhq__.network;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import app.net.ApiClient;
import common.helper.DatabaseFileUtils;
import dhq__.core.AppState;

/**
 * The content sync of a return to the app (Utils.onAppResumed): for a signed-in user with a
 * usable network, the requests queued offline are sent again and the selected category's
 * first page (or the inbox) is fetched and merged into the content held in memory; the screens
 * hear "refresh_view". The listener, when given, is told at the end.
 */
public class AppResumeTask extends AsyncTask<Boolean, Void, String> {

    /** Told when the sync of a resume finished. */
    public interface Listener {
        void onResumeTaskFinished();
    }

    public final Context context;
    public final Listener listener;

    public AppResumeTask(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Boolean... params) {
        return syncContent(context);
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onResumeTaskFinished();
        }
    }

    /**
     * Blocks; returns "synced", "offline" or "nosession".
     */
    public static String syncContent(Context context) {
        if (!DatabaseFileUtils.hasActiveSession(context)) {
            return "nosession";
        }
        if (!Utils.canUseSeamlessData(context)) {
            return "offline";
        }
        ApiClient client = new ApiClient(context);
        client.syncStatus(context, true);
        client.updateContentVO(AppState.getInstance().getContentVO(), context, AppState.getInstance().getDeviceId(context));
        Utils.broadcastAction("refresh_view", context, null);
        return "synced";
    }
}
