/*
 * One shared instance turns an opened item and the time it was opened into the request body of a
 * view record.
 */
package dhq__.common;

import android.content.Context;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import org.json.JSONObject;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/**
 * Builds the view record of an opened item that Utils.sendContentAccessed sends to ContentAccessed.aspx:
 * {"type": "contentClicked", "data": {uid, channelid, cid, content type, mode, time_spent in
 * seconds since startMillis}}.
 */
public class ContentViewTracker {

    private static ContentViewTracker instance;

    public static synchronized ContentViewTracker getInstance() {
        if (instance == null) {
            instance = new ContentViewTracker();
        }
        return instance;
    }

    public String buildViewLog(String cid, DataVO data, int mode, Context context, long startMillis) {
        JSONObject request = new JSONObject();
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            JSONObject json = new JSONObject();
            json.put("uid", DownloadDatabase.getInstance().getUserId(deviceId));
            json.put("channelid", DownloadDatabase.getInstance().getChannelId(deviceId, context));
            json.put("cid", cid);
            // A null item sends an empty content type instead of failing.
            json.put("content_type", data == null ? "" : data.getType());
            json.put("mode", mode);
            // Whole seconds since startMillis: a start 12,500 ms ago gives "12", while a start of
            // 0 or below, or one in the future, gives "0".
            json.put("time_spent", String.valueOf(startMillis > 0 ? Math.max(0, (System.currentTimeMillis() - startMillis) / 1000) : 0));
            // type and data are added only once data is complete, so an exception above leaves
            // request empty and "{}" is returned.
            request.put("type", "contentClicked");
            request.put("data", json);
        } catch (Exception e) {
            Utils.logException(e, "buildViewLog", "ContentViewTracker");
        }
        return request.toString();
    }
}
