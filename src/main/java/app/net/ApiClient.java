package app.net;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AcessVO;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.SharedContentVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.wipro.R;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.upload.MultipartUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The app's client of the *.aspx API. Every call posts a JSON body to
 * {@code <backend_url>/interface/v3/<endpoint>} through Utils.executeAuthorizedRequest (Volley,
 * form field "user", headers Authorization "Bearer " + Base64 of the stored token, DeviceId and
 * AppVersion). A call returns the reply text, or one of the markers the callers test: "offline"
 * when there is no network, "timedout" when the server did not answer, "wrongsettings" when the
 * answer was not the server's JSON (a proxy page or an HTTP error), "activitydestroyed" when the
 * calling screen closed meanwhile.
 */
public class ApiClient {

    /** The address the endpoints are named under; resolveUrl maps it onto backend_url. */
    public static final String BASE_URL = "https://api.app.example/interface/v3/";

    /** Set when the session data has been cleared on logout. */
    public static boolean sessionCleared = false;
    /** Set when the stored configuration is missing or migrated and must be fetched again. */
    public static boolean syncRequired = false;

    public Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Maps an address of the app's servers (any host under ".example") onto the backend_url
     * setting, keeping the path and query. Other addresses are returned unchanged.
     */
    public static String resolveUrl(Context context, String url) {
        if (url == null) {
            return null;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        hostStart += 3;
        int pathStart = url.indexOf('/', hostStart);
        String host = pathStart < 0 ? url.substring(hostStart) : url.substring(hostStart, pathStart);
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        if (!host.endsWith(".example")) {
            return url;
        }
        return backendUrl(context) + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /** The backend_url setting; a run may point the app at a backend on another port with -Dbackend.url=... */
    public static String backendUrl(Context context) {
        return System.getProperty("backend.url", context.getResources().getString(R.string.backend_url));
    }

    /**
     * Posts json to the endpoint and blocks until the reply, so it must run off the main thread.
     */
    public String post(String json, String endPoint, int reqId) throws JSONException {
        if (!Utils.isNetworkConnected(context)) {
            return "offline";
        }
        String deviceId = AppState.getInstance().getDeviceId(context);
        String token = DownloadDatabase.getInstance().getToken(deviceId);
        String authorization = "Bearer " + Base64.encodeToString((token == null ? "" : token).getBytes(), Base64.NO_WRAP);
        String response = Utils.executeAuthorizedRequest(json, BASE_URL + endPoint, reqId, context,
                deviceId == null ? "" : deviceId, authorization);
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return "activitydestroyed";
        }
        if (response == null || response.equalsIgnoreCase("timedout")) {
            return "timedout";
        }
        String text = response.trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return response;
        }
        // executeRequest hands back an exception's text when the request failed.
        if (text.contains("Timeout") || text.contains("NoConnectionError") || text.contains("ConnectException")) {
            return "timedout";
        }
        return "wrongsettings";
    }

    /**
     * Posts in the background and ignores the reply. With queueIfFailed, a request that could not
     * reach the server is kept as pending access and sent again by syncStatus.
     */
    public void sendRequest(final Context context, final String json, final String endPoint, final boolean queueIfFailed, final int reqId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = new ApiClient(context).post(json, endPoint, reqId);
                    if (queueIfFailed && (result.equals("offline") || result.equals("timedout"))) {
                        Utils.addPendingAccess(json, endPoint, context);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "sendRequest", "ApiClient");
                }
            }
        }).start();
    }

    /**
     * Builds {keyOne: valueOne, keyTwo: valueTwo, keyThree: valueThree}.
     */
    public JSONObject buildRequestJson(String valueOne, String valueTwo, String valueThree, String keyOne, String keyTwo, String keyThree) {
        JSONObject jsonObject = buildRequest(valueOne, valueTwo, keyOne, keyTwo);
        try {
            jsonObject.put(keyThree, valueThree);
        } catch (JSONException e) {
            Utils.logException(e, "buildRequestJson", "ApiClient");
        }
        return jsonObject;
    }

    /**
     * Builds {keyOne: valueOne, keyTwo: valueTwo}.
     */
    public JSONObject buildRequest(String valueOne, String valueTwo, String keyOne, String keyTwo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(keyOne, valueOne);
            jsonObject.put(keyTwo, valueTwo);
        } catch (JSONException e) {
            Utils.logException(e, "buildRequest", "ApiClient");
        }
        return jsonObject;
    }

    /**
     * Reads one content JSON into a DataVO and puts it in list. An item already in the list (same
     * cid) is replaced when replaceListed is set, else kept and not added again when skipIfListed
     * is set. With saveToDb the item is stored as the content row of its cid. A non-empty
     * categoryId is recorded on the item, and so is a numeric totalResultCount.
     */
    public DataVO parseContent(LinkedList<DataVO> list, JSONObject json, String cid, boolean skipIfListed, boolean replaceListed,
                               boolean saveToDb, String categoryId, String totalResultCount) {
        DataVO vo = Utils.deserializeDataVO(json.toString());
        if (vo.getCid() == null || vo.getCid().equals("")) {
            vo.setCid(cid);
        }
        if (categoryId != null && !categoryId.equals("")) {
            vo.setCategory(categoryId);
        }
        if (totalResultCount != null && totalResultCount.matches("[0-9]+")) {
            vo.setTotal_result_count(totalResultCount);
        }
        int index = indexOf(list, vo.getCid());
        if (index >= 0 && replaceListed) {
            list.set(index, vo);
        } else if (index < 0 || !skipIfListed) {
            list.add(vo);
        }
        if (saveToDb) {
            DownloadDatabase.getInstance().saveDataVO(vo.getCid(), vo);
        }
        return vo;
    }

    /**
     * parseContent for each entry of a feed page. An entry is either the content JSON itself or
     * wraps it as "content_json" next to its "inbox_id".
     */
    public void parseContentArray(LinkedList<DataVO> list, JSONArray array, Context context, boolean skipIfListed, boolean replaceListed,
                                  boolean saveToDb, String categoryId, String totalResultCount) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            JSONObject content = entry.optJSONObject("content_json");
            if (content == null) {
                content = entry;
            } else if (entry.has("inbox_id")) {
                content.put("inbox_id", entry.optString("inbox_id"));
            }
            parseContent(list, content, content.optString("cid"), skipIfListed, replaceListed, saveToDb, categoryId, totalResultCount);
        }
    }

    /**
     * Puts vo in place of the list's item with the same cid; a missing item is added only with
     * addIfMissing.
     */
    public void updateMap(DataVO vo, LinkedList<DataVO> map, boolean addIfMissing) {
        int index = indexOf(map, vo.getCid());
        if (index >= 0) {
            map.set(index, vo);
        } else if (addIfMissing) {
            map.add(vo);
        }
    }

    public static int indexOf(LinkedList<DataVO> list, String cid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCid().equals(cid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The stored items of the selected category, or of the inbox when no category is selected.
     */
    public ContentVO loadContentVO(Context context) {
        ContentVO contentVO = new ContentVO();
        String categoryId = AppState.getInstance().getSelectedCategoryId();
        LinkedList<DataVO> items = (categoryId == null || categoryId.equals(""))
                ? DownloadDatabase.getInstance().getInboxItems()
                : DownloadDatabase.getInstance().getCategoryItems(categoryId);
        if (items != null) {
            contentVO.setMap(items);
        }
        return contentVO;
    }

    /**
     * Fetches the first page of the selected category (or the inbox) and merges it into
     * contentVO: known items are replaced, new ones added and stored. Blocks; run it off the main
     * thread.
     */
    public void updateContentVO(ContentVO contentVO, Context context, String deviceId) {
        try {
            String uid = DownloadDatabase.getInstance().getUserId(deviceId);
            String channelId = DownloadDatabase.getInstance().getChannelId(deviceId, context);
            String categoryId = AppState.getInstance().getSelectedCategoryId();
            JSONObject data = new JSONObject();
            data.put("uid", uid);
            data.put("channel_id", channelId);
            String response;
            if (categoryId == null || categoryId.equals("")) {
                data.put("inbox_id", "0");
                data.put("inbox_count", "10");
                response = new ApiClient(context).post(data.toString(), "ContentInbox.aspx", 276);
            } else {
                data.put("cat_id", categoryId);
                data.put("start_index", "0");
                data.put("expected_size", "10");
                data.put("search_text", "");
                JSONObject request = new JSONObject();
                request.put("type", "shortContentJson");
                request.put("data", data);
                response = new ApiClient(context).post(request.toString(), "GetCategoryContent.aspx", 276);
            }
            if (response.startsWith("{")) {
                JSONObject reply = new JSONObject(response);
                JSONArray items = reply.has("moduleInbox") ? reply.optJSONArray("moduleInbox") : reply.optJSONArray("module_content");
                if (items != null) {
                    parseContentArray(contentVO.getMap(), items, context, false, true, true,
                            categoryId == null ? "" : categoryId, reply.optString("total_result_count"));
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "updateContentVO", "ApiClient");
        }
    }

    /**
     * The categories of the stored configuration, which the home package screen shows.
     */
    public ArrayList<CategoryVO> loadHomeData(Context context) {
        MetaVO metaVO = DownloadDatabase.getInstance().getMetaVO();
        return metaVO == null ? new ArrayList<CategoryVO>() : metaVO.getCategoryarray();
    }

    /**
     * Registers this device for the signed-in user in the background. The reply (a "uid", or an
     * "auth" status such as "D" or "L") goes to Utils.handleUidResponse, on the main thread unless
     * isFromBackGround.
     */
    public void registerDevice(final Context context, final boolean isFromBackGround) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String deviceId = AppState.getInstance().getDeviceId(context);
                    JSONObject request = new JSONObject();
                    request.put("type", "registerDevice");
                    request.put("data", Utils.getDeviceInfoJson(context));
                    final String response = new ApiClient(context).post(request.toString(), "UserAccount.aspx", 9065);
                    if (!response.startsWith("{")) {
                        return;
                    }
                    if (isFromBackGround) {
                        // The background path stores the content state, which fetches: it stays off the main thread.
                        Utils.handleUidResponse(response, deviceId, context, true, true);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.handleUidResponse(response, deviceId, context, false, true);
                            }
                        });
                    }
                } catch (Exception e) {
                    Utils.logException(e, "registerDevice", "ApiClient");
                }
            }
        }).start();
    }

    /**
     * Sends the push registration token in the background and stores it once the server took it.
     */
    public void registerToken(final Context context, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceId = AppState.getInstance().getDeviceId(context);
                    JSONObject data = Utils.getUidJson(context);
                    data.put("device_id", deviceId);
                    data.put("registration_id", token);
                    JSONObject request = new JSONObject();
                    request.put("type", "registerToken");
                    request.put("data", data);
                    String response = new ApiClient(context).post(request.toString(), "UserAccount.aspx", 9065);
                    if (response.startsWith("{") && new JSONObject(response).has("success")) {
                        DownloadDatabase.getInstance().updateColumn(deviceId, token, "user_id_table", "registration_id", "device_id");
                    }
                } catch (Exception e) {
                    Utils.logException(e, "registerToken", "ApiClient");
                }
            }
        }).start();
    }

    /**
     * Trades the stored session token for a new access token in the background (through
     * Utils.requestRefreshToken, which sends no access token). The new token, its lifetime in
     * seconds and the time of the refresh are stored in user_id_table. With notify, the local
     * broadcast "action_refreshing_access_token_done" follows; onDone, if given, runs last.
     */
    public void refreshToken(final Context context, final boolean notify, final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceId = AppState.getInstance().getDeviceId(context);
                    JSONObject data = new JSONObject();
                    data.put("uid", DownloadDatabase.getInstance().getUserId(deviceId));
                    data.put("device_id", deviceId);
                    data.put("session_token", DownloadDatabase.getInstance().getSessionToken(deviceId, context));
                    JSONObject request = new JSONObject();
                    request.put("type", "refreshToken");
                    request.put("data", data);
                    String response = Utils.requestRefreshToken(request.toString(), resolveUrl(context, BASE_URL + "UserAccount.aspx"),
                            9065, context, "refreshToken");
                    if (response != null && response.trim().startsWith("{")) {
                        JSONObject reply = new JSONObject(response);
                        if (reply.has("access_token")) {
                            DownloadDatabase database = DownloadDatabase.getInstance();
                            database.updateColumn(deviceId, reply.getString("access_token"), "user_id_table", "token", "device_id");
                            database.updateColumn(deviceId, reply.optString("expires_in"), "user_id_table", "expiry_time", "device_id");
                            database.updateColumn(deviceId, currentTimestamp(context), "user_id_table", "last_sync_time", "device_id");
                        }
                    }
                    if (notify) {
                        Utils.broadcastAction("action_refreshing_access_token_done", context, null);
                    }
                    if (onDone != null) {
                        onDone.run();
                    }
                } catch (Exception e) {
                    Utils.logException(e, "refreshToken", "ApiClient");
                }
            }
        }).start();
    }

    /** Now, in GMT, in the app's standard date format (the format Utils.getElapsedMillis reads). */
    public static String currentTimestamp(Context context) {
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
        formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
        return formatter.format(new Date());
    }

    /**
     * Asks the server which account the old uid on this device now belongs to (migrateuser.aspx)
     * and stores the user key it returns. Broadcasts "action_hit_migration_api_done", or
     * "migration_Not_done" when the server has no migrated account; a failed request makes
     * Utils.executeRequest broadcast "action_retry_migration".
     */
    public void hitMigrationApi(final Activity activity) {
        final Context appContext = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceId = AppState.getInstance().getDeviceId(appContext);
                    String response = new ApiClient(appContext).post(Utils.getMigratedInfoJson(appContext).toString(), "migrateuser.aspx", 9065);
                    if (!response.startsWith("{")) {
                        return;
                    }
                    JSONObject reply = new JSONObject(response);
                    if (reply.has("user_key")) {
                        DownloadDatabase.getInstance().updateColumn(deviceId, reply.getString("user_key"), "user_id_table", "user_key", "device_id");
                        if (reply.has("uid")) {
                            DownloadDatabase.getInstance().updateColumn(deviceId, reply.getString("uid"), "user_id_table", "user_id", "device_id");
                        }
                        Utils.appendInfoToMigrationFile("uid " + reply.optString("uid") + " on this device since " + currentTimestamp(appContext));
                        Utils.broadcastAction("action_hit_migration_api_done", appContext, null);
                    } else {
                        Utils.broadcastAction("migration_Not_done", appContext, null);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "hitMigrationApi", "ApiClient");
                }
            }
        }).start();
    }

    /**
     * Moves the stored content to the ids the server gives it now: sends the old content ids
     * (migrateuser.aspx, type getMigratedContent), then renames each file and row whose id
     * changed (Utils.replaceOldCidData). The configuration is then marked migrated and saved, the
     * migration info cleared, and "action_hit_migration_api_done" is broadcast.
     */
    public void startMigration(final Activity activity) {
        final Context appContext = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = new ApiClient(appContext).post(Utils.getMigratedContentJson(appContext).toString(), "migrateuser.aspx", 9065);
                    if (!response.startsWith("{")) {
                        return;
                    }
                    JSONArray mapping = new JSONObject(response).optJSONArray("content");
                    for (int i = 0; mapping != null && i < mapping.length(); i++) {
                        JSONObject item = mapping.getJSONObject(i);
                        DataVO dataVO = DownloadDatabase.getInstance().getDataVO(item.optString("old_cid"));
                        if (dataVO != null) {
                            AppState.getInstance().setOldCid(item.optString("old_cid"));
                            AppState.getInstance().setNewCid(item.optString("cid"));
                            dataVO.setCid(item.optString("cid"));
                            Utils.replaceOldCidData(dataVO);
                        }
                    }
                    MetaVO metaVO = AppState.getInstance().getMetaVO();
                    metaVO.setMigrationDone(true);
                    DownloadDatabase.getInstance().saveMetaVO(metaVO);
                    appContext.getSharedPreferences("migrateInfoPref", 0).edit().clear().putBoolean("isMigrate", false).commit();
                    syncRequired = true;
                    Utils.broadcastAction("action_hit_migration_api_done", appContext, null);
                } catch (Exception e) {
                    Utils.logException(e, "startMigration", "ApiClient");
                }
            }
        }).start();
    }

    /**
     * Sends a link shared into the app as the user's web clip (UGC.aspx). It is recorded as an
     * upload the way MultipartUploader sends one, so the upload lists show it waiting, sent or
     * not sent (and a failed one can be sent again); a toast tells the result.
     */
    public void shareContent(Activity activity, final SharedContentVO sharedContent) {
        final Context appContext = activity.getApplicationContext();
        try {
            JSONObject data = Utils.getUidJson(appContext);
            data.put("url", sharedContent.getUrl());
            data.put("title", sharedContent.getTitle());
            JSONObject request = new JSONObject();
            request.put("type", "webClip");
            request.put("data", data);
            UploadedVO upload = new UploadedVO();
            upload.setCid(UUID.randomUUID().toString());
            upload.setJsonObject(request.toString());
            new MultipartUploader(appContext).upload(new MultipartUploader.Callback() {
                @Override
                public void onUploadComplete(UploadedVO upload, String status) {
                    showToast(appContext, "sent".equals(status) ? R.string.file_sent_succesfully : R.string.ugc_upload_failed);
                }
            }, upload.getCid(), upload.getPercentage(), MultipartUploader.UPLOAD_URL, upload);
        } catch (JSONException e) {
            Utils.logException(e, "shareContent", "ApiClient");
            showToast(appContext, R.string.ugc_upload_failed);
        }
    }

    /**
     * Sends the text typed for a notification's action (UserAccount.aspx, type
     * notificationAction). The progress bar shows while it runs. On success the notification is
     * removed; with showResult a failure shows a toast, and with finishScreen an Activity
     * context closes afterwards. An "Open" action was already opened by the caller.
     */
    public void submitAction(final Context context, final int notificationId, final String notiId, final String actionId, final String inputData,
                             final boolean showResult, final boolean finishScreen, final ProgressBar progressBar, final boolean isOpenAction) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    JSONObject data = Utils.getUidJson(context);
                    data.put("noti_id", notiId);
                    data.put("action_id", actionId);
                    data.put("input_data", inputData);
                    data.put("action", isOpenAction ? "Open" : "Api");
                    JSONObject request = new JSONObject();
                    request.put("type", "notificationAction");
                    request.put("data", data);
                    String response = new ApiClient(context).post(request.toString(), "UserAccount.aspx", 9065);
                    sent = response.startsWith("{") && new JSONObject(response).has("success");
                } catch (Exception e) {
                    Utils.logException(e, "submitAction", "ApiClient");
                }
                final boolean success = sent;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (success) {
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
                        }
                        if (showResult && !success) {
                            Toast.makeText(context.getApplicationContext(), R.string.problem_occured_action_not_completed, Toast.LENGTH_LONG).show();
                        }
                        if (finishScreen && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends stored pending requests in the background. pendingData is the JSON of a
     * PendingAccessVO map (entries with "data" and "aspx", the map itself or under "map"); each
     * entry is posted to its endpoint, and those the server answered leave the pending access.
     */
    public void sendData(final Context context, final String pendingData) {
        if (pendingData == null || pendingData.trim().equals("")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject entries = new JSONObject(pendingData);
                    if (entries.has("map")) {
                        entries = entries.getJSONObject("map");
                    }
                    PendingAccessVO pending = AppState.getInstance().getPendingAccess();
                    Iterator<String> keys = entries.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject entry = entries.getJSONObject(key);
                        String result = new ApiClient(context).post(entry.optString("data"), entry.optString("aspx"), 276);
                        if (result.startsWith("{") && pending != null) {
                            pending.getMap().remove(key);
                        }
                    }
                    if (pending != null) {
                        DownloadDatabase.getInstance().saveValue("" + pending.getMap().size(), pending);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "sendData", "ApiClient");
                }
            }
        }).start();
    }

    /**
     * Sends the requests queued while offline (AppState's pending access) in the background; an
     * entry leaves the queue once the server answered it.
     */
    public void syncStatus(final Context context, boolean isFromBackGround) {
        final PendingAccessVO pending = AppState.getInstance().getPendingAccess();
        if (pending == null || pending.getMap().isEmpty() || !Utils.canUseSeamlessData(context)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String key : new ArrayList<String>(pending.getMap().keySet())) {
                        AcessVO acessVO = pending.getMap().get(key);
                        String result = new ApiClient(context).post(acessVO.getData(), acessVO.getAspx(), 276);
                        if (result.startsWith("{")) {
                            pending.getMap().remove(key);
                        }
                    }
                    DownloadDatabase.getInstance().saveValue("" + pending.getMap().size(), pending);
                } catch (Exception e) {
                    Utils.logException(e, "syncStatus", "ApiClient");
                }
            }
        }).start();
    }

    /**
     * Fetches the app configuration (GetAppMeta.aspx) in the background and, for a screen's
     * context, applies its "app_meta" to the current MetaVO; with saveToDb the MetaVO is stored, and with notify
     * "action_app_meta_finished" is broadcast.
     */
    public void syncSettings(final Context context, final boolean saveToDb, final boolean notify) {
        if (!Utils.canUseSeamlessData(context)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceId = AppState.getInstance().getDeviceId(context);
                    JSONArray meta = Utils.fetchAppMeta(Utils.getUidJson(context).toString(), context, DownloadDatabase.getInstance().getUserId(deviceId));
                    // parseAppMeta loads the new images through the screen (Activity.runOnUiThread).
                    if (context instanceof Activity && meta != null && meta.length() > 0 && meta.getJSONObject(0).has("app_meta")) {
                        MetaVO metaVO = AppState.getInstance().getMetaVO();
                        metaVO.setApplicationVO(Utils.parseAppMeta(meta.getJSONObject(0), context, metaVO));
                        if (saveToDb) {
                            DownloadDatabase.getInstance().saveMetaVO(metaVO);
                        }
                    }
                    if (notify) {
                        Utils.broadcastAction("action_app_meta_finished", context, null);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "syncSettings", "ApiClient");
                }
            }
        }).start();
    }

    /**
     * Starts the client for a screen: without a usable network the screen gets the local
     * broadcast "action_offline" (after its receivers are registered), unless silent.
     */
    public void start(final Activity activity, boolean silent) {
        if (!silent && !Utils.canUseSeamlessData(activity)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utils.broadcastAction("action_offline", activity, null);
                }
            });
        }
    }

    /**
     * Refreshes the access token when it expires within 15 minutes, as the launch does.
     */
    public void refresh(Activity activity) {
        try {
            String deviceId = AppState.getInstance().getDeviceId(activity);
            String lastSyncTime = DownloadDatabase.getInstance().getLastSyncTime(deviceId);
            if (lastSyncTime == null || DownloadDatabase.getInstance().getSessionToken(deviceId, activity) == null) {
                return;
            }
            long expiryMinutes = DownloadDatabase.getInstance().getExpiryTime(deviceId) / 60L;
            long elapsedMinutes = (Utils.getElapsedMillis(activity.getApplicationContext(), lastSyncTime, -1L) / 1000L) / 60L;
            if (expiryMinutes - elapsedMinutes <= 15) {
                refreshToken(activity.getApplicationContext(), false, null);
            }
        } catch (Exception e) {
            Utils.logException(e, "refresh", "ApiClient");
        }
    }

    /**
     * The configuration finished loading: nothing is left to fetch again.
     */
    public void complete(Activity activity) {
        syncRequired = false;
        AppState.getInstance().setRefreshNeeded(false);
    }

    /**
     * Colours the status bar with the app's status bar colour, else its header colour.
     */
    public void applyTheme(Activity activity) {
        try {
            AppVO appVO = AppState.getInstance().getMetaVO().getApplicationVO();
            String hex = appVO.getStatusbarColor();
            if (hex == null || hex.equals("") || hex.equalsIgnoreCase("null")) {
                hex = appVO.getHeaderColor();
            }
            if (hex != null && !hex.equals("") && !hex.equalsIgnoreCase("null")) {
                activity.getWindow().setStatusBarColor(Color.parseColor("#" + hex));
            }
        } catch (Exception e) {
            Utils.logException(e, "applyTheme", "ApiClient");
        }
    }

    /**
     * Lets go of the screen: later calls use the application context.
     */
    public void release(Activity activity) {
        if (context == activity) {
            context = activity.getApplicationContext();
        }
    }

    public static void showToast(final Context context, final int messageId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
            }
        });
    }
}
