package dhq__.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.MetaVO;

import org.json.JSONArray;

import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/**
 * The home loader's start-up step (CustomHomeScreenActivity): with a usable network the app's
 * configuration is fetched (GetAppMeta.aspx) and applied to the stored MetaVO; either way the
 * screen then gets "action_hit_knowledgebase_task_finished", on which it goes on.
 */
public class StartupTask extends AsyncTask<Boolean, Void, Boolean> {

    public final Activity activity;
    public final AppResumeTask.Listener listener;

    public StartupTask(Activity activity, AppResumeTask.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The loading popup shows while the configuration loads; fetchAppMeta closes it. */
    @Override
    protected void onPreExecute() {
        if (Utils.canUseSeamlessData(activity)) {
            ActivityHelper.showLoading(activity);
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        if (!Utils.canUseSeamlessData(activity)) {
            return false;
        }
        try {
            String deviceId = AppState.getInstance().getDeviceId(activity);
            JSONArray meta = Utils.fetchAppMeta(Utils.getUidJson(activity).toString(), activity, DownloadDatabase.getInstance().getUserId(deviceId));
            if (meta != null && meta.length() > 0 && meta.getJSONObject(0).has("app_meta")) {
                MetaVO metaVO = AppState.getInstance().getMetaVO();
                metaVO.setApplicationVO(Utils.parseAppMeta(meta.getJSONObject(0), activity, metaVO));
                DownloadDatabase.getInstance().saveMetaVO(metaVO);
                return true;
            }
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "StartupTask");
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        // A load that failed before its reply was read closes the popup here.
        ActivityHelper.reset();
        Utils.broadcastAction("action_hit_knowledgebase_task_finished", activity, null);
        if (listener != null) {
            listener.onResumeTaskFinished();
        }
    }
}
