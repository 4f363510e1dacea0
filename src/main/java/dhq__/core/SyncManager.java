/*
 * Works through the micro-apps' two sync lists. The download pass saves each remote file to its
 * local path, and the upload pass replays each stored HTTP request. Both passes block on one item
 * at a time. An item's row leaves its DownloadDatabase table only after a successful response, so
 * failed items wait for the next run. An exception on one item is logged and the loop goes on;
 * afterwards one sync event reports how many succeeded, even zero.
 */
package dhq__.core;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;

import app.net.ApiClient;
import common.helper.DatabaseFileUtils;
import dhq__.data.DownloadDatabase;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the micro-apps' sync lists (DownloadDatabase): files to fetch and requests to send once a
 * network is there. Each entry that succeeds leaves its list; the web app hears how many did
 * through DronaHQ's sync event ("download"/"upload", "complete", count).
 */
public class SyncManager {
    private static SyncManager instance;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first callers get the same
     * object.
     */
    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /** Fetches each file to its local path. Blocks; the sync service calls it off the main thread. */
    public void startDownloadSync(ArrayList<DownloadSyncVO> syncList) {
        // Counts only items whose row was deleted, which is the figure the web app receives.
        int done = 0;
        // One client serves the whole list, with OkHttp's default timeouts.
        OkHttpClient client = new OkHttpClient();
        for (DownloadSyncVO item : syncList) {
            try {
                Request request = new Request.Builder().url(ApiClient.resolveUrl(ApplicationController.getAppContext(), item.getRemoteUrl())).build();
                Response response = client.newCall(request).execute();
                try {
                    // A non-2xx reply or a missing body leaves the row in place, so the file is
                    // requested again next time.
                    if (response.isSuccessful() && response.body() != null) {
                        File target = new File(item.getLocalPath());
                        if (target.getParentFile() != null) {
                            target.getParentFile().mkdirs();
                        }
                        // The row is deleted only after the copy returns; if the copy throws, the
                        // catch below keeps the row.
                        DatabaseFileUtils.copy(response.body().byteStream(), target);
                        DownloadDatabase.getInstance().deleteRecord("" + item.getRequestID(), "download_sync_table", "request_id");
                        done++;
                    }
                } finally {
                    // Closing in finally releases the connection whether the reply failed,
                    // succeeded or the copy threw.
                    response.close();
                }
            } catch (Exception e) {
                Utils.logException(e, "startDownloadSync", "SyncManager");
            }
        }
        // For example, 3 of 5 files saved sends "3".
        new DronaHQ().sendSyncEvent("download", "complete", "" + done);
    }

    /**
     * Sends each request (method, address, JSON headers, body, or the file at uploadImagePath as
     * multipart "file"). Blocks; the sync service calls it off the main thread.
     */
    public static void startUploadSync(ArrayList<UploadSyncVo> syncList) {
        int done = 0;
        for (UploadSyncVo item : syncList) {
            try {
                // A new builder per item, because each stored request may carry its own timeout.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // A timeout of 0 or less keeps OkHttp's default of no overall call limit.
                if (item.getRequestTimeout() > 0) {
                    builder.callTimeout(item.getRequestTimeout(), TimeUnit.SECONDS);
                }
                // An empty method means POST; "put" becomes "PUT".
                String method = item.getRequestMethod().length() == 0 ? "POST" : item.getRequestMethod().toUpperCase();
                RequestBody body = null;
                // A file path takes precedence over request data, so an item with both sends only
                // the file.
                if (item.getUploadImagePath().length() > 0) {
                    File file = new File(item.getUploadImagePath());
                    body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
                            .build();
                } else if (!method.equals("GET") && !method.equals("DELETE")) {
                    body = RequestBody.create(item.getRequestData(), MediaType.parse("application/json; charset=utf-8"));
                }
                Request.Builder request = new Request.Builder()
                        .url(ApiClient.resolveUrl(ApplicationController.getAppContext(), item.getRemoteUrl()))
                        .method(method, body);
                if (item.getRequestHeader().length() > 0) {
                    // Malformed header JSON throws, the catch logs it, and the row stays for the
                    // next run.
                    JSONObject headers = new JSONObject(item.getRequestHeader());
                    Iterator<String> names = headers.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        // Non-string header values are sent as their text form, and a repeated
                        // name replaces the earlier value.
                        request.header(name, headers.optString(name));
                    }
                }
                Response response = builder.build().newCall(request.build()).execute();
                try {
                    // Any 2xx status counts as sent, and its row is removed.
                    if (response.isSuccessful()) {
                        DownloadDatabase.getInstance().deleteRecord("" + item.getRequestID(), "upload_sync_table", "request_id");
                        done++;
                    }
                } finally {
                    response.close();
                }
            } catch (Exception e) {
                Utils.logException(e, "startUploadSync", "SyncManager");
            }
        }
        new DronaHQ().sendSyncEvent("upload", "complete", "" + done);
    }
}
