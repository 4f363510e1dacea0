package dhq__.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.wipro.R;

import org.json.JSONObject;

import app.net.ApiClient;
import dhq__.data.DownloadDatabase;

/**
 * Asks the server whether a newer app version is out (UserAccount.aspx, type "checkUpdate",
 * for the app id and the installed version). A reply naming an upgrade is stored as the "286"
 * notice that SplashScreenActivityNew checks at launch (type, version, link, message and
 * deadline joined by "%91~"); a reply without one removes an old notice.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, Void> {

    public final Context context;
    public final int checkType;
    public final String appId;

    public UpdateCheckTask(Context context, int checkType, String appId) {
        this.context = context.getApplicationContext();
        this.checkType = checkType;
        this.appId = appId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!Utils.canUseSeamlessData(context)) {
            return null;
        }
        try {
            JSONObject data = Utils.getUidJson(context);
            data.put("app_id", appId);
            data.put("check_type", checkType);
            data.put("device_type", "Android");
            data.put("version", context.getResources().getString(R.string.version_name));
            JSONObject request = new JSONObject().put("type", "checkUpdate").put("data", data);
            String response = new ApiClient(context).post(request.toString(), "UserAccount.aspx", 9065);
            if (!response.startsWith("{")) {
                return null;
            }
            JSONObject reply = new JSONObject(response);
            if (reply.has("upgrade_version")) {
                String notice = reply.optString("upgrade_type") + "%91~" + reply.optString("upgrade_version") + "%91~"
                        + reply.optString("upgrade_link") + "%91~" + reply.optString("upgrade_message") + "%91~"
                        + reply.optString("upgrade_deadline");
                DownloadDatabase.getInstance().deleteNotifications("286");
                Utils.saveNotification(notice, 286, context.getResources().getString(R.string.upgrademessage), true, 0);
            } else if (reply.has("success")) {
                DownloadDatabase.getInstance().deleteNotifications("286");
            }
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "UpdateCheckTask");
        }
        return null;
    }
}
