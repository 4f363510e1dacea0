package dhq__.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Base64;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.wipro.R;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import flexjson.JSONSerializer;

/**
 * The app's own store, in SQLite. The file is DronaEncrypted.db; a device that still has only the
 * older Drona.db keeps using that one. Tables are made when the file is first opened.
 * <p>
 * The signed-in user's row is keyed by device id (AppState.getDeviceId): user_id_table holds the
 * user id, tokens, expiry, keys and MPIN; settings_table the network settings. Content is kept as
 * serialized DataVO text: data (by _cid) is every item opened or listed, saveToDownloads the
 * copies saved for offline use, and video_downloading_table tracks each file download (progress
 * -1..100, "true" while bytes arrive).
 * <p>
 * The context comes from AppSessionTracker.initialize, or from the first call that passes one.
 */
public class DownloadDatabase {
    public static final String DATABASE_NAME = "DronaEncrypted.db";
    public static final String LEGACY_DATABASE_NAME = "Drona.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] SCHEMA = {
            "CREATE TABLE user_id_table (device_id TEXT PRIMARY KEY, user_id TEXT, token TEXT, session_token TEXT,"
                    + " expiry_time TEXT, last_sync_time TEXT, user_key TEXT, registration_id TEXT, deviceRegistered TEXT,"
                    + " channel_id TEXT, channel_name TEXT, mpin TEXT, database_name TEXT, database_url TEXT, last_access_time TEXT)",
            "CREATE TABLE settings_table (device_id TEXT PRIMARY KEY, wifi_only TEXT, roaming TEXT, cellular TEXT,"
                    + " getcontent_time_settings TEXT)",
            "CREATE TABLE seamless_data_table (wifi_id TEXT PRIMARY KEY, ssid TEXT, port TEXT, proxy TEXT)",
            "CREATE TABLE tracking_table (id TEXT PRIMARY KEY, first_time TEXT, count TEXT, last_time TEXT)",
            "CREATE TABLE app_values (name TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE data (_cid TEXT PRIMARY KEY, content TEXT, needs_update INTEGER DEFAULT 0)",
            "CREATE TABLE content_state (_cid TEXT PRIMARY KEY, liked INTEGER DEFAULT 0, like_count INTEGER DEFAULT 0,"
                    + " bookmarked INTEGER DEFAULT 0, unviewed_count INTEGER DEFAULT 0)",
            "CREATE TABLE category_items (row_id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id TEXT, _cid TEXT, content TEXT)",
            "CREATE TABLE inbox (inbox_id TEXT PRIMARY KEY, _cid TEXT, content TEXT)",
            "CREATE TABLE video_downloading_table (row_id INTEGER PRIMARY KEY AUTOINCREMENT, _videocid TEXT UNIQUE,"
                    + " progress TEXT, flag TEXT, url TEXT, download_id INTEGER DEFAULT 0, download_path TEXT, download_date INTEGER)",
            "CREATE TABLE saveToDownloads (_cid TEXT PRIMARY KEY, content TEXT, downloaded INTEGER, total INTEGER,"
                    + " saved INTEGER DEFAULT 0)",
            "CREATE TABLE notifications (row_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT, description TEXT,"
                    + " time_stamp TEXT, type INTEGER, permanent INTEGER, is_new INTEGER DEFAULT 1)",
            "CREATE TABLE app_notifications (row_id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id TEXT, noti_id INTEGER, app_data TEXT)",
            "CREATE TABLE answers (question_id TEXT PRIMARY KEY, answers TEXT)",
            "CREATE TABLE saved_requests (row_id INTEGER PRIMARY KEY AUTOINCREMENT, req_key TEXT, endpoint TEXT, body TEXT)",
            "CREATE TABLE uploads (cid TEXT PRIMARY KEY, content_cid TEXT, file_path TEXT, type TEXT, json_object TEXT,"
                    + " percentage INTEGER, bytes INTEGER, is_uploading INTEGER)",
            "CREATE TABLE download_sync_table (request_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_url TEXT, local_path TEXT)",
            "CREATE TABLE upload_sync_table (request_id INTEGER PRIMARY KEY AUTOINCREMENT, request_method TEXT, remote_url TEXT,"
                    + " request_data TEXT, request_header TEXT, micro_app_id TEXT, last_sync_on TEXT, request_timeout INTEGER,"
                    + " upload_image_path TEXT)",
            "CREATE TABLE download_queue (row_id INTEGER PRIMARY KEY AUTOINCREMENT, queue_url TEXT, content_id TEXT)"
    };

    private static final String[] TABLES = {"user_id_table", "settings_table", "seamless_data_table", "tracking_table",
            "app_values", "data", "content_state", "category_items", "inbox", "video_downloading_table", "saveToDownloads",
            "notifications", "app_notifications", "answers", "saved_requests", "uploads", "download_sync_table",
            "upload_sync_table", "download_queue"};

    private static DownloadDatabase instance;
    private static Context appContext;
    private Helper helper;

    public static synchronized DownloadDatabase getInstance() {
        if (instance == null) {
            instance = new DownloadDatabase();
        }
        return instance;
    }

    /** Gives the store the application's context; the file opens on first use. */
    public static synchronized void attach(Context context) {
        if (context == null) {
            return;
        }
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A task that outlived its application (a test's) keeps to the running one's store.
        if (currentApplication() != null) {
            application = currentApplication();
        }
        if (application != appContext) {
            appContext = application;
            if (instance != null) {
                instance.close();
            }
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : SCHEMA) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private synchronized SQLiteDatabase db() {
        // A new running application (each Robolectric test makes one) gets its own file.
        Context current = currentApplication();
        if (current != null && current != appContext) {
            appContext = current;
            if (helper != null) {
                helper.close();
                helper = null;
            }
        }
        if (helper == null) {
            Context context = context();
            boolean legacyOnly = !context.getDatabasePath(DATABASE_NAME).exists() && context.getDatabasePath(LEGACY_DATABASE_NAME).exists();
            helper = new Helper(context, legacyOnly ? LEGACY_DATABASE_NAME : DATABASE_NAME);
        }
        return helper.getWritableDatabase();
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Utils.logException(e, "context", "DownloadDatabase");
            return null;
        }
    }

    private static Context context() {
        if (appContext == null) {
            // Receivers and screens reached before any initialize: the running application.
            attach(currentApplication());
        }
        if (appContext == null) {
            throw new IllegalStateException("AppSessionTracker.initialize was not called");
        }
        return appContext;
    }

    /** Lets go of the open file; the next call opens it again (or makes a new one). */
    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    // ---------------------------------------------------------------- generic rows

    private String queryString(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private ArrayList<String> queryStrings(String sql, String... args) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    private static boolean isTrue(String value) {
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    private static int toInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** Whether table has a row whose column holds value. */
    public boolean recordExists(String value, String table, String column) {
        return queryString("SELECT 1 FROM " + table + " WHERE " + column + "=? LIMIT 1", value) != null;
    }

    public void deleteRecord(String value, String table, String column) {
        db().delete(table, column + "=?", new String[]{value});
        // A download whose row is gone is fetched afresh when asked for again.
        if (table.equals("video_downloading_table")) {
            app.core.DownloadCodes.remove(value);
        }
    }

    /** Sets column to value in the row whose keyColumn is key, adding that row when there is none. */
    public void updateColumn(String key, String value, String table, String column, String keyColumn) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        if (db().update(table, values, keyColumn + "=?", new String[]{key}) == 0) {
            values.put(keyColumn, key);
            db().insert(table, null, values);
        }
    }

    /** An int column of the device's row in table; 0 when unset. */
    public int readIntSetting(String column, String table, String deviceId) {
        return toInt(queryString("SELECT " + column + " FROM " + table + " WHERE device_id=?", deviceId), 0);
    }

    private String value(String name) {
        return queryString("SELECT value FROM app_values WHERE name=?", name);
    }

    private void setValue(String name, String value) {
        updateColumn(name, value, "app_values", "value", "name");
    }

    // ---------------------------------------------------------------- signed-in user

    private String userColumn(String column, String deviceId) {
        return queryString("SELECT " + column + " FROM user_id_table WHERE device_id=?", deviceId);
    }

    /** The server's user id of the user signed in on this device, or null. */
    public String getUserId(String deviceId) {
        return userColumn("user_id", deviceId);
    }

    public String getChannelId(String deviceId, Context context) {
        attach(context);
        return nonNull(userColumn("channel_id", deviceId));
    }

    public String getChannelName(String deviceId, Context context) {
        attach(context);
        return nonNull(userColumn("channel_name", deviceId));
    }

    /** The access token the API calls carry; "" when none is stored. */
    public String getToken(String deviceId) {
        return nonNull(userColumn("token", deviceId));
    }

    /** The long-lived token that buys new access tokens, or null when signed out. */
    public String getSessionToken(String deviceId, Context context) {
        attach(context);
        return userColumn("session_token", deviceId);
    }

    public String getUserKey(String deviceId) {
        return userColumn("user_key", deviceId);
    }

    /** Lifetime of the access token, in seconds. */
    public long getExpiryTime(String deviceId) {
        try {
            return Long.parseLong(userColumn("expiry_time", deviceId).trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /** When the access token was last set, GMT, in the standard date format. */
    public String getLastSyncTime(String deviceId) {
        return userColumn("last_sync_time", deviceId);
    }

    /** The push token the server has for this device; "" when none. */
    public String getRegistrationId(String deviceId) {
        return nonNull(userColumn("registration_id", deviceId));
    }

    /** The stored MPIN digest (PasscodeHelper.encrypt), or null when none is set. */
    public String getMpin(String deviceId) {
        return userColumn("mpin", deviceId);
    }

    public void saveMpin(String deviceId, String mpin) {
        updateColumn(deviceId, mpin, "user_id_table", "mpin", "device_id");
    }

    /** The user id of the user signed in on this device, or null when nobody is. */
    public String getCurrentUser() {
        return queryString("SELECT user_id FROM user_id_table WHERE user_id IS NOT NULL AND user_id != '' LIMIT 1");
    }

    /** The user id as web pages receive it (dm_uid): Base64, URL-safe. */
    public String encodeUserId(String deviceId) {
        String userId = getUserId(deviceId);
        return userId == null ? "" : Base64.encodeToString(userId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Records that the user's row was used now. */
    public void updateUser(String deviceId) {
        updateColumn(deviceId, now(false), "user_id_table", "last_access_time", "device_id");
    }

    /**
     * The document-sync login of the signed-in user: one object with the access token, the
     * database name and its server's address (the backend setting); empty when nobody is signed in.
     */
    public JSONArray getLoginData() {
        JSONArray rows = new JSONArray();
        Cursor cursor = db().rawQuery("SELECT token, database_name FROM user_id_table WHERE user_id IS NOT NULL LIMIT 1", null);
        try {
            if (cursor.moveToFirst()) {
                rows.put(new JSONObject().put("access_token", nonNull(cursor.getString(0)))
                        .put("database_name", nonNull(cursor.getString(1))).put("url", app.net.ApiClient.backendUrl(context())));
            }
        } catch (JSONException e) {
            Utils.logException(e, "getLoginData", "DownloadDatabase");
        } finally {
            cursor.close();
        }
        return rows;
    }

    // ---------------------------------------------------------------- network settings

    private String setting(String column, String deviceId) {
        return queryString("SELECT " + column + " FROM settings_table WHERE device_id=?", deviceId);
    }

    /** Off unless the user turned it on. */
    public boolean isWifiOnlyEnabled(String deviceId) {
        return isTrue(setting("wifi_only", deviceId));
    }

    /** Off unless the user turned it on. */
    public boolean isRoamingAllowed(String deviceId) {
        return isTrue(setting("roaming", deviceId));
    }

    /** Uploads over mobile data: on unless the user turned it off. */
    public boolean isCellularAllowed(String deviceId) {
        String value = setting("cellular", deviceId);
        return value == null || isTrue(value);
    }

    public void insertSeamlessData(SeamlessDataVO vo) {
        ContentValues values = new ContentValues();
        values.put("wifi_id", vo.getIpAddress());
        values.put("ssid", vo.getSSID());
        values.put("port", vo.getPortNO());
        values.put("proxy", vo.getProxyAddress());
        db().insertWithOnConflict("seamless_data_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- offline use

    private String now(boolean gmt) {
        SimpleDateFormat format = new SimpleDateFormat(context().getResources().getString(R.string.standard_date_format));
        if (gmt) {
            format.setTimeZone(java.util.TimeZone.getTimeZone("gmt"));
        }
        return format.format(new Date());
    }

    /**
     * Offline-use record id: {start of the offline period, app opens since, last open}, local
     * time in the standard date format. The count is "0" when nothing is recorded.
     */
    public String[] getOfflineTracking(int id) {
        String[] tracking = {null, "0", null};
        Cursor cursor = db().rawQuery("SELECT first_time, count, last_time FROM tracking_table WHERE id=?", new String[]{"" + id});
        try {
            if (cursor.moveToFirst()) {
                tracking[0] = cursor.getString(0);
                tracking[1] = nonNull(cursor.getString(1)).isEmpty() ? "0" : cursor.getString(1);
                tracking[2] = cursor.getString(2);
            }
        } finally {
            cursor.close();
        }
        return tracking;
    }

    /**
     * Online (a sign-in, or a usable network) starts the period over: it begins now, with no
     * opens. Offline, one more open is counted at this time.
     */
    public void updateOfflineTracking(Context context, int id, boolean online) {
        attach(context);
        String time = now(false);
        String[] tracking = getOfflineTracking(id);
        ContentValues values = new ContentValues();
        values.put("id", "" + id);
        if (online) {
            values.put("first_time", time);
            values.put("count", "0");
            values.putNull("last_time");
        } else if (tracking[0] == null) {
            values.put("first_time", time);
            values.put("count", "1");
            values.put("last_time", time);
        } else {
            values.put("first_time", tracking[0]);
            values.put("count", "" + (toInt(tracking[1], 0) + 1));
            values.put("last_time", time);
        }
        db().insertWithOnConflict("tracking_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** When record id was last updated, or null. */
    public String getLastRefreshTime(int id) {
        return queryString("SELECT last_time FROM tracking_table WHERE id=?", "" + id);
    }

    /** Empty when nothing was stored, else the time saved last. */
    public String getStoredTime() {
        return nonNull(value("stored_time"));
    }

    public void saveStoredTime(String time) {
        setValue("stored_time", time);
    }

    // ---------------------------------------------------------------- content

    static String serialize(DataVO vo) {
        return new JSONSerializer().exclude("*.class").deepSerialize(vo);
    }

    /** Stores vo as the content row of cid, replacing what was there. */
    public void saveDataVO(String cid, DataVO vo) {
        ContentValues values = new ContentValues();
        values.put("_cid", cid);
        values.put("content", serialize(vo));
        values.put("needs_update", 0);
        db().insertWithOnConflict("data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveContent(DataVO vo) {
        saveDataVO(vo.getCid(), vo);
    }

    /** The stored item, or null. */
    public DataVO getDataVO(String cid) {
        String content = queryString("SELECT content FROM data WHERE _cid=?", cid);
        return content == null ? null : Utils.deserializeDataVO(content);
    }

    /** The stored item as text; an empty pair when none, or when the server changed it since. */
    public LongJsonVO getCachedContent(String cid) {
        String content = queryString("SELECT content FROM data WHERE _cid=? AND needs_update=0", cid);
        return content == null ? new LongJsonVO("", "") : new LongJsonVO(cid, content);
    }

    /** The server has a newer version of cid: the stored copy is no longer shown as it is. */
    public void markContentForUpdate(String cid) {
        ContentValues values = new ContentValues();
        values.put("needs_update", 1);
        db().update("data", values, "_cid=?", new String[]{cid});
    }

    /** Every stored item's cid, for the migration to new ids. */
    public ArrayList<String> getOldContentIds() {
        return queryStrings("SELECT _cid FROM data");
    }

    /** The item stored as oldCid is stored again as newCid (vo already carries the new id). */
    public void replaceCid(String oldCid, String newCid, DataVO vo) {
        deleteRecord(oldCid, "data", "_cid");
        saveDataVO(newCid, vo);
        ContentValues values = new ContentValues();
        values.put("_cid", newCid);
        values.put("content", serialize(vo));
        db().update("saveToDownloads", values, "_cid=?", new String[]{oldCid});
    }

    /** Every other row that still names oldCid names newCid instead. */
    public void removeOldCid(String oldCid, String newCid) {
        ContentValues download = new ContentValues();
        download.put("_videocid", newCid);
        db().update("video_downloading_table", download, "_videocid=?", new String[]{oldCid});
        ContentValues state = new ContentValues();
        state.put("_cid", newCid);
        db().update("content_state", state, "_cid=?", new String[]{oldCid});
        db().update("category_items", state, "_cid=?", new String[]{oldCid});
        db().update("inbox", state, "_cid=?", new String[]{oldCid});
    }

    /** The item has been opened: it is stored as read. */
    public void markViewed(String cid, DataVO vo) {
        DataVO stored = vo != null ? vo : getDataVO(cid);
        if (stored != null) {
            boolean stale = queryString("SELECT 1 FROM data WHERE _cid=? AND needs_update=1", cid) != null;
            stored.setRead(true);
            saveDataVO(cid, stored);
            if (stale) {
                markContentForUpdate(cid);
            }
        }
    }

    private int stateColumn(String column, String cid) {
        return toInt(queryString("SELECT " + column + " FROM content_state WHERE _cid=?", cid), 0);
    }

    private void setState(String cid, ContentValues values) {
        if (db().update("content_state", values, "_cid=?", new String[]{cid}) == 0) {
            values.put("_cid", cid);
            db().insert("content_state", null, values);
        }
    }

    public boolean isLiked(String cid) {
        return stateColumn("liked", cid) == 1;
    }

    public void setLikeStatus(String cid, int liked, int likeCount) {
        ContentValues values = new ContentValues();
        values.put("liked", liked);
        values.put("like_count", likeCount);
        setState(cid, values);
    }

    public boolean isBookmarked(String cid) {
        return stateColumn("bookmarked", cid) == 1;
    }

    public void setBookmarked(String cid, int bookmarked) {
        ContentValues values = new ContentValues();
        values.put("bookmarked", bookmarked);
        setState(cid, values);
    }

    public int getUnviewedCount(String cid) {
        return stateColumn("unviewed_count", cid);
    }

    public void setUnviewedCount(String cid, int count) {
        ContentValues values = new ContentValues();
        values.put("unviewed_count", count);
        setState(cid, values);
    }

    // ---------------------------------------------------------------- feeds

    private LinkedList<DataVO> items(String sql, String... args) {
        LinkedList<DataVO> items = new LinkedList<DataVO>();
        for (String content : queryStrings(sql, args)) {
            items.add(Utils.deserializeDataVO(content));
        }
        return items;
    }

    /** The cached page of a category, in the order it was saved. */
    public LinkedList<DataVO> getCategoryItems(String categoryId) {
        return items("SELECT content FROM category_items WHERE cat_id=? ORDER BY row_id", categoryId);
    }

    public void saveCategoryItem(String cid, String categoryId, DataVO vo) {
        ContentValues values = new ContentValues();
        values.put("cat_id", categoryId);
        values.put("_cid", cid);
        values.put("content", serialize(vo));
        db().insert("category_items", null, values);
    }

    public void deleteCategoryItems(String categoryId) {
        deleteRecord(categoryId, "category_items", "cat_id");
    }

    /** The cached inbox, in the order it was saved. */
    public LinkedList<DataVO> getInboxItems() {
        return items("SELECT content FROM inbox ORDER BY rowid");
    }

    public void saveInboxItem(String inboxId, DataVO vo) {
        ContentValues values = new ContentValues();
        values.put("inbox_id", inboxId);
        values.put("_cid", vo.getCid());
        values.put("content", serialize(vo));
        db().insertWithOnConflict("inbox", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clearInbox() {
        db().delete("inbox", null, null);
    }

    /** Keeps the last inbox reply as the server sent it. */
    public void saveInboxResponse(JSONObject response) {
        setValue("inbox_response", response.toString());
    }

    // ---------------------------------------------------------------- file downloads

    private String downloadColumn(String column, String cid) {
        return queryString("SELECT " + column + " FROM video_downloading_table WHERE _videocid=?", cid);
    }

    /** Adds (or replaces) the download row of cid: progress -1..100, flag "true" while running. */
    public void addDownload(String cid, String progress, String flag, String url) {
        saveDownloadEntry(cid, progress, flag, url, System.currentTimeMillis());
    }

    public void saveDownloadEntry(String cid, String progress, String flag, String url, long date) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        values.put("flag", flag);
        values.put("url", url);
        values.put("download_date", date);
        if (db().update("video_downloading_table", values, "_videocid=?", new String[]{cid}) == 0) {
            values.put("_videocid", cid);
            db().insert("video_downloading_table", null, values);
        }
    }

    /** The download engine took the row: its task id, the file it writes and the address. */
    public void insertDownload(String cid, int downloadId, String path, String url) {
        ContentValues values = new ContentValues();
        values.put("download_id", downloadId);
        values.put("download_path", path);
        values.put("url", url);
        db().update("video_downloading_table", values, "_videocid=?", new String[]{cid});
    }

    public void updateProgress(String cid, String progress, String flag) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        values.put("flag", flag);
        db().update("video_downloading_table", values, "_videocid=?", new String[]{cid});
    }

    /** -1 when not started or not tracked, else the percent done. */
    public int getProgress(String cid) {
        return toInt(downloadColumn("progress", cid), -1);
    }

    public boolean isDownloading(String cid) {
        return isTrue(downloadColumn("flag", cid));
    }

    public boolean isDownloadComplete(String cid) {
        return getProgress(cid) == 100;
    }

    /** Tracked and not finished, whether running or stopped. */
    public boolean isDownloadPaused(String cid) {
        return recordExists(cid, "video_downloading_table", "_videocid") && getProgress(cid) < 100;
    }

    /** Stopped before the end: it can be started again. */
    public boolean isDownloadResumable(String cid) {
        return isDownloadPaused(cid) && !isDownloading(cid);
    }

    /** The tracked downloads, oldest first. */
    public ArrayList<String> getDownloadIds() {
        return queryStrings("SELECT _videocid FROM video_downloading_table ORDER BY row_id");
    }

    /** The download engine's task id, 0 when it has none. */
    public int getDownloadId(String cid) {
        return toInt(downloadColumn("download_id", cid), 0);
    }

    public String getDownloadPath(String cid) {
        return nonNull(downloadColumn("download_path", cid));
    }

    public String getVideoUrl(String cid) {
        return nonNull(downloadColumn("url", cid));
    }

    /** Stores the offline copy of cid, with the bytes fetched so far and the size. */
    public void saveDownload(String cid, DataVO vo, long downloaded, long total) {
        ContentValues values = new ContentValues();
        values.put("_cid", cid);
        values.put("content", serialize(vo));
        values.put("downloaded", downloaded);
        values.put("total", total);
        if (db().update("saveToDownloads", values, "_cid=?", new String[]{cid}) == 0) {
            db().insert("saveToDownloads", null, values);
        }
    }

    /** The server confirmed the save (1). */
    public void setSaved(String cid, long saved) {
        ContentValues values = new ContentValues();
        values.put("saved", saved);
        db().update("saveToDownloads", values, "_cid=?", new String[]{cid});
    }

    /** Puts vo in place of the offline copy of cid, if there is one. */
    public void updateDownload(String cid, DataVO vo) {
        ContentValues values = new ContentValues();
        values.put("content", serialize(vo));
        db().update("saveToDownloads", values, "_cid=?", new String[]{cid});
    }

    /** The offline copy of cid; an empty one when there is none. */
    public LongJsonVODownloadsDb getDownloadedContent(String cid) {
        String content = queryString("SELECT content FROM saveToDownloads WHERE _cid=?", cid);
        return content == null ? new LongJsonVODownloadsDb("", "", 0, 0)
                : new LongJsonVODownloadsDb(cid, content, 1, recordExists(cid, "inbox", "_cid") ? 1 : 0);
    }

    public void deleteDownload(String cid) {
        deleteRecord(cid, "saveToDownloads", "_cid");
    }

    /** Forgets a micro-app's package key ("cat" + id): its download row and its notifications. */
    public void deleteCategoryData(int type, String categoryKey, Context context, Object callback, String envName) {
        attach(context);
        String key = categoryKey + (envName == null ? "" : envName);
        deleteRecord(key, "video_downloading_table", "_videocid");
        deleteRecord(key, "app_notifications", "cat_id");
    }

    // ---------------------------------------------------------------- notices

    /**
     * Stores a notice as new. A notice that is not permanent replaces an earlier one with the same
     * id and text (a repeated warning), instead of adding a second.
     */
    public void insertNotification(NotificationsVO vo, boolean permanent) {
        if (!permanent) {
            db().delete("notifications", "id=? AND description=?", new String[]{vo.getId(), vo.getDesc()});
        }
        ContentValues values = new ContentValues();
        values.put("id", vo.getId());
        values.put("title", vo.getTitle());
        values.put("description", vo.getDesc());
        values.put("time_stamp", vo.getTimeStamp());
        values.put("type", vo.getType());
        values.put("permanent", permanent ? 1 : 0);
        db().insert("notifications", null, values);
    }

    /** The stored notices of one id, oldest first. */
    public ArrayList<NotificationsVO> getNotifications(String id) {
        ArrayList<NotificationsVO> notices = new ArrayList<NotificationsVO>();
        Cursor cursor = db().rawQuery("SELECT id, title, description, time_stamp, type FROM notifications WHERE id=? ORDER BY row_id",
                new String[]{id});
        try {
            while (cursor.moveToNext()) {
                NotificationsVO vo = new NotificationsVO();
                vo.setId(cursor.getString(0));
                vo.setTitle(cursor.getString(1));
                vo.setDesc(cursor.getString(2));
                vo.setTimeStamp(cursor.getString(3));
                vo.setType(cursor.getInt(4));
                notices.add(vo);
            }
        } finally {
            cursor.close();
        }
        return notices;
    }

    public void deleteNotifications(String id) {
        deleteRecord(id, "notifications", "id");
    }

    /** Whether a notice of this id was already stored with this text. */
    public boolean hasWarning(String id, String desc) {
        return queryString("SELECT 1 FROM notifications WHERE id=? AND description=? LIMIT 1", id, desc) != null;
    }

    /** Notices not yet seen. */
    public int getNotificationCount() {
        return toInt(queryString("SELECT COUNT(*) FROM notifications WHERE is_new=1"), 0);
    }

    /** All notices count as seen. */
    public void resetNotificationCount() {
        ContentValues values = new ContentValues();
        values.put("is_new", 0);
        db().update("notifications", values, null, null);
    }

    public ArrayList<AppNotificationVO> getAppNotifications(String categoryKey) {
        ArrayList<AppNotificationVO> notifications = new ArrayList<AppNotificationVO>();
        Cursor cursor = db().rawQuery("SELECT noti_id, app_data FROM app_notifications WHERE cat_id=? ORDER BY row_id",
                new String[]{categoryKey});
        try {
            while (cursor.moveToNext()) {
                AppNotificationVO vo = new AppNotificationVO();
                vo.setNotiId(cursor.getInt(0));
                vo.setNotiAppData(cursor.getString(1));
                notifications.add(vo);
            }
        } finally {
            cursor.close();
        }
        return notifications;
    }

    public void clearNotifications(String categoryKey) {
        deleteRecord(categoryKey, "app_notifications", "cat_id");
    }

    /** Drops the micro-apps' notifications, all of which the tapped notification opened. */
    public void clearLocalZipNotifications() {
        db().delete("app_notifications", null, null);
    }

    // ---------------------------------------------------------------- answers and queued requests

    /** The options chosen for a question; empty when none were saved. */
    public JSONArray getSavedAnswers(String questionId) {
        try {
            String answers = queryString("SELECT answers FROM answers WHERE question_id=?", questionId);
            return answers == null ? new JSONArray() : new JSONArray(answers);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void insertAnswers(String questionId, JSONArray answers) {
        ContentValues values = new ContentValues();
        values.put("question_id", questionId);
        values.put("answers", answers.toString());
        db().insert("answers", null, values);
    }

    public void updateAnswers(String questionId, JSONArray answers) {
        ContentValues values = new ContentValues();
        values.put("answers", answers.toString());
        db().update("answers", values, "question_id=?", new String[]{questionId});
    }

    /** The bodies queued under key for endpoint, oldest first. */
    public ArrayList<String> loadRequests(String key, String endpoint) {
        return queryStrings("SELECT body FROM saved_requests WHERE req_key=? AND endpoint=? ORDER BY row_id", key, endpoint);
    }

    /** Every body queued for endpoint, oldest first. */
    public ArrayList<String> loadRequests(String endpoint) {
        return queryStrings("SELECT body FROM saved_requests WHERE endpoint=? ORDER BY row_id", endpoint);
    }

    /** Queues a request that could not be sent, to send when online. */
    public void saveRequest(String key, String endpoint, String body) {
        ContentValues values = new ContentValues();
        values.put("req_key", key);
        values.put("endpoint", endpoint);
        values.put("body", body);
        db().insert("saved_requests", null, values);
    }

    public void updateRequest(String key, String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        db().update("saved_requests", values, "req_key=?", new String[]{key});
    }

    /** The request was sent: it leaves the queue. */
    public void deletePendingRequest(String key, String endpoint) {
        db().delete("saved_requests", "req_key=? AND endpoint=?", new String[]{key, endpoint});
    }

    /** Keeps the requests waiting to be sent (AppState's pending access); lastIndex is the newest key. */
    public void saveValue(String lastIndex, PendingAccessVO pending) {
        setValue("pending_access", new Gson().toJson(pending == null ? new PendingAccessVO() : pending));
        setValue("pending_access_last", lastIndex);
    }

    /** The waiting requests as JSON ({"map": {key: {"data", "aspx", "timeStamp"}}}), or "". */
    public String getPendingData(String deviceId) {
        return nonNull(value("pending_access"));
    }

    // ---------------------------------------------------------------- configuration

    /** The stored configuration; an empty one before the first is stored. */
    public MetaVO getMetaVO() {
        String json = value("meta");
        MetaVO metaVO = json == null ? null : new Gson().fromJson(json, MetaVO.class);
        return metaVO == null ? new MetaVO() : metaVO;
    }

    public void saveMetaVO(MetaVO metaVO) {
        setValue("meta", new Gson().toJson(metaVO));
    }

    /** The directory the home screen lists: the authors of the stored configuration. */
    public ArrayList<CategoryVO> getDirectoryData() {
        return getMetaVO().getAuthorarray();
    }

    /** Keeps the configuration of the micro-app last opened. */
    public void saveCategoryJson(String categoryJson) {
        setValue("category", categoryJson);
    }

    /** The account lock the server reported (ActivityHelper.setLockDetails), or null. */
    public Bundle getLockInfo() {
        String json = value("lock_info");
        if (json == null) {
            return null;
        }
        Bundle lock = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            for (String key : new String[]{"lock_msg", "info_url", "img_url", "action_button_text"}) {
                lock.putString(key, object.optString(key));
            }
        } catch (JSONException e) {
            Utils.logException(e, "getLockInfo", "DownloadDatabase");
        }
        return lock;
    }

    /** Stores the lock details; null clears them. */
    public void saveLockInfo(JSONObject lock) {
        if (lock == null) {
            db().delete("app_values", "name=?", new String[]{"lock_info"});
        } else {
            setValue("lock_info", lock.toString());
        }
    }

    // ---------------------------------------------------------------- uploads and sync lists

    public ArrayList<UploadedVO> getUploads() {
        ArrayList<UploadedVO> uploads = new ArrayList<UploadedVO>();
        Cursor cursor = db().rawQuery("SELECT cid, content_cid, file_path, type, json_object, percentage, bytes, is_uploading FROM uploads"
                + " ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                UploadedVO vo = new UploadedVO();
                vo.setCid(cursor.getString(0));
                vo.setContentcid(cursor.getString(1));
                vo.setFilePath(cursor.getString(2));
                vo.setType(cursor.getString(3));
                vo.setJsonObject(cursor.getString(4));
                vo.setPercentage(cursor.getInt(5));
                vo.setBytes(cursor.getLong(6));
                vo.setUploading(cursor.getInt(7) == 1);
                uploads.add(vo);
            }
        } finally {
            cursor.close();
        }
        return uploads;
    }

    /** Adds or updates an upload; its type is its list: "draft", "sent" or "sent_but_failed". */
    public void saveUpload(UploadedVO vo) {
        ContentValues values = new ContentValues();
        values.put("cid", vo.getCid());
        values.put("content_cid", vo.getContentcid());
        values.put("file_path", vo.getFilePath());
        values.put("type", vo.getType());
        values.put("json_object", vo.getJsonObject());
        values.put("percentage", vo.getPercentage());
        values.put("bytes", vo.getBytes());
        values.put("is_uploading", vo.isUploading() ? 1 : 0);
        db().insertWithOnConflict("uploads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The upload finished with status ("sent" or "sent_but_failed"), which becomes its list. */
    public void updateUploadStatus(UploadedVO vo, String status) {
        vo.setType(status);
        vo.setUploading(false);
        saveUpload(vo);
    }

    public ArrayList<DownloadSyncVO> getDownloadSyncList() {
        ArrayList<DownloadSyncVO> list = new ArrayList<DownloadSyncVO>();
        Cursor cursor = db().rawQuery("SELECT request_id, remote_url, local_path FROM download_sync_table ORDER BY request_id", null);
        try {
            while (cursor.moveToNext()) {
                DownloadSyncVO vo = new DownloadSyncVO();
                vo.setRequestID(cursor.getInt(0));
                vo.setRemoteUrl(cursor.getString(1));
                vo.setLocalPath(cursor.getString(2));
                list.add(vo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<UploadSyncVo> getUploadSyncList() {
        ArrayList<UploadSyncVo> list = new ArrayList<UploadSyncVo>();
        Cursor cursor = db().rawQuery("SELECT request_id, request_method, remote_url, request_data, request_header, micro_app_id,"
                + " last_sync_on, request_timeout, upload_image_path FROM upload_sync_table ORDER BY request_id", null);
        try {
            while (cursor.moveToNext()) {
                UploadSyncVo vo = new UploadSyncVo();
                vo.setRequestID(cursor.getInt(0));
                vo.setRequestMethod(nonNull(cursor.getString(1)));
                vo.setRemoteUrl(nonNull(cursor.getString(2)));
                vo.setRequestData(nonNull(cursor.getString(3)));
                vo.setRequestHeader(nonNull(cursor.getString(4)));
                vo.setMicroAppID(nonNull(cursor.getString(5)));
                vo.setLastSyncOn(nonNull(cursor.getString(6)));
                vo.setRequestTimeout(cursor.getInt(7));
                vo.setUploadImagePath(nonNull(cursor.getString(8)));
                list.add(vo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private String queueColumn(String column, int position) {
        return queryString("SELECT " + column + " FROM download_queue ORDER BY row_id LIMIT 1 OFFSET ?", "" + position);
    }

    /** The micro-app of the queue entry at position (0 = oldest); "" past the end. */
    public String getQueueUrl(int position) {
        return nonNull(queueColumn("queue_url", position));
    }

    public String getQueuedContentId(int position) {
        return nonNull(queueColumn("content_id", position));
    }

    public void removeQueueEntry(int position) {
        String rowId = queueColumn("row_id", position);
        if (rowId != null) {
            deleteRecord(rowId, "download_queue", "row_id");
        }
    }

    // ---------------------------------------------------------------- wiping

    /** Empties every table. */
    public void clearDatabase(Context context) {
        attach(context);
        for (String table : TABLES) {
            db().delete(table, null, null);
        }
    }

    /** Forgets one user: their sign-in on this device and its settings. */
    public void clearDatabaseForUser(Context context, String userId) {
        attach(context);
        for (String deviceId : queryStrings("SELECT device_id FROM user_id_table WHERE user_id=?", userId)) {
            deleteRecord(deviceId, "settings_table", "device_id");
        }
        deleteRecord(userId, "user_id_table", "user_id");
    }

    /** The file the store uses on this device. */
    public static File getDatabaseFile(Context context) {
        File file = context.getDatabasePath(DATABASE_NAME);
        return !file.exists() && context.getDatabasePath(LEGACY_DATABASE_NAME).exists() ? context.getDatabasePath(LEGACY_DATABASE_NAME) : file;
    }
}
