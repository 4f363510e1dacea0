/*
 * Keeps an encrypted local Cloudant document store filled by pull replication from the remote
 * database named in the login data, and answers JSON-selector queries against it. initialize opens
 * the store, builds an index and calls setUpReplicators, which creates a pull replicator with a
 * channel/plugin selector and a bearer-token interceptor. startPullReplication clears the shared
 * static cachedDocuments list and starts the pull, while ChangeObserver appends every modified
 * document to that list. On completion, sendUpdateTriggers splits the cached documents into
 * channel and current micro-app broadcasts. A lock object set by a caller is notified when a run
 * completes, errors or is reset.
 */
package app.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.config.AppConfig;

import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.replication.Replicator;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;

import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryResult;
import com.cloudant.http.HttpConnectionRequestInterceptor;
import com.cloudant.sync.replication.ReplicatorBuilder;
import com.cloudant.sync.documentstore.encryption.AndroidKeyProvider;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.Database;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.event.Subscribe;
import com.cloudant.sync.event.notifications.DocumentModified;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    /**
     * Lazily created by getInstance; the context of the first call is the one kept.
     */
    public static SyncManager instance;
    public Context context;
    /**
     * Shared by all instances and by ChangeObserver, and guarded by synchronizing on the list
     * itself. It is filled on each document save, cleared at each pull start and read by
     * sendUpdateTriggers.
     */
    public static ArrayList<DocumentRevision> cachedDocuments = new ArrayList<>();
    public ChangeObserver changeObserver;
    public Replicator replicator;
    /**
     * Set true when the replicator starts, and false on completion, error, reset or when sync is
     * disabled.
     */
    public boolean replicationRunning = false;
    /**
     * Decimal string form of the micro-app id whose documents get their own broadcast; null makes
     * sendUpdateTriggers do nothing.
     */
    public String currentPluginId = null;
    /**
     * Null until initialize succeeds in opening it; finalInitRequired and deleteAllDatabases rely
     * on that.
     */
    public DocumentStore store;
    /**
     * Monitor of a waiting caller, set through setLock; notifyWaiters wakes one thread waiting on
     * it.
     */
    public Object lock;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only read here, when it is handed to ChangeObserver in setUpReplicators.
     */
    public SyncListener listener;

    public SyncManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls cannot create two managers; later contexts are ignored.
     */
    public static synchronized SyncManager getInstance(Context context) {

        if (instance == null) {
            instance = new SyncManager(context);
        }
        return instance;
    }

    /**
     * Reads access_token from the first login row and prefixes "Bearer ". For example, token abc
     * gives "Bearer abc". If the login lookup or the first row fails, the exception is printed and
     * an empty string without the prefix is returned.
     */
    public static String getAuthorizationHeader() {
        String accessToken = "";
        try {
            JSONArray loginArrayJson = DownloadDatabase.getInstance().getLoginData();
            accessToken = loginArrayJson.getJSONObject(0).optString("access_token");
            accessToken = "Bearer " + accessToken;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Each object in sortBy may hold several keys, and every key/value pair becomes one FieldSort.
     * For example, [{"row_seq":"desc"}] gives a single descending sort on row_seq. Null or empty
     * input returns null, which means unsorted. After an exception, the list built up to that
     * point is returned.
     */
    public final List<FieldSort> buildSortFields(JSONArray sortBy) {
        List<FieldSort> result = null;

        try {
            if (sortBy != null && sortBy.length() > 0) {
                result = new ArrayList<>();
                JSONObject jobj;
                for (int i = 0; i < sortBy.length(); i++) {
                    jobj = sortBy.getJSONObject(i);
                    Iterator<?> keys = jobj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String order = jobj.getString(key);
                        FieldSort sort = new FieldSort(key, parseSortDirection(order));
                        result.add(sort);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "getListOfFieldsToBeSorted", "CloudantManager");
        }

        return result;
    }

    /**
     * The replicator is stopped before the flag is cleared and the waiter woken. Clearing the
     * plugin id last makes later sendUpdateTriggers calls do nothing.
     */
    public void resetSync() {
        stopReplication();
        setReplicationRunning(false);
        notifyWaiters();
        setCurrentPluginId(null);
    }

    /**
     * Builds the replication selector {"channel_id": n, "sync": true, "$or": [...]}, where each
     * $or entry is a plugin_id/env pair.
     */
    public final JSONObject buildChannelFilter() {
        JSONObject filter = new JSONObject();

        String channelName = AppState.getInstance().getDeviceId(context);
        // This lookup sits outside the try, so a non-numeric channel id throws
        // NumberFormatException to the caller, which is setUpReplicators.
        int channelId = Integer.parseInt(DownloadDatabase.getInstance().getChannelId(channelName, context));

        try {
            filter.put("channel_id", channelId);
            filter.put("sync", true);

            JSONArray orArray = new JSONArray();
            //individual plugin selector;
            for (int i = 0; i < AppConfig.getBuildSuffixes().length; i++) {
                // Adds one channel-level entry with plugin 0 for every build suffix; two suffixes
                // give two {"plugin_id":0,"env":...} entries.
                orArray.put(buildPluginFilter("0", AppConfig.getBuildSuffixes()[i]));
            }


            // A "folderview" action adds filters for each of its children instead of itself; any
            // other action adds its own filters.
            ArrayList<CategoryVO> lstActionArray = AppState.getInstance().getMetaVO().getActionarray();
            for (int index = 0; index < lstActionArray.size(); index++) {
                CategoryVO obj = lstActionArray.get(index);
                if (obj.getDescription().equalsIgnoreCase("folderview")) {
                    ArrayList<CategoryVO> lstChild = lstActionArray.get(index).getActionarray();
                    for (int idx = 0; idx < lstChild.size(); idx++) {
                        CategoryVO itemObj = lstChild.get(idx);
                        addCategoryFilters(itemObj, orArray);
                    }
                } else {
                    CategoryVO itemObj = lstActionArray.get(index);
                    addCategoryFilters(itemObj, orArray);
                }
            }
            // If anything above threw, this step is skipped and the filter is returned without
            // "$or".
            filter.put("$or", orArray);
        } catch (Exception ex) {
            Utils.logException(ex, "fnGetFilterJsonObject()", "CloudantManager");
        }
        return filter;
    }

    /**
     * Returns at once while the store is open, so repeated calls do no work.
     */
    public final void initialize() {
        if (!finalInitRequired()) {
            return;
        }

        try {
            Utils.logMessage("e", "CloudantManager", "Starting Initialize");
            File path = context.getApplicationContext().getDatabasePath("CloudantDB");
            // The SQLCipher native libraries are loaded before the encrypted store is opened.
            SQLiteDatabase.loadLibs(context);
            AndroidKeyProvider dbProvider = new AndroidKeyProvider(context,
                    "CloudantDB", "CloudantDBIdentifier");
            // The store lives under the CloudantDB database path; deleteAllDatabases removes that
            // whole directory.
            store = DocumentStore.getInstance(new File(path, "couchdb"), dbProvider);
            Query indexManager = store.getIndexManager();
            try {
                // Indexes the fields that getDocument's selectors use. A failure here is only
                // logged, and setup goes on.
                indexManager.ensureIndexed(Arrays.asList(
                        new FieldSort("table_id"),
                        new FieldSort("table_type"),
                        new FieldSort("plugin_id"),
                        new FieldSort("row_seq")), "cloudantIndex_new"
                );
            } catch (Exception ex) {
                Utils.logException(ex, "fnInitialize", "CloudantManager");
            }
            Utils.logMessage("e", "CloudantManager", "Set up database at " + path.getAbsolutePath());

            // Needs the store opened above. If this throws, store stays set, so later calls skip
            // initialization and startPullReplication reports that replication is not set up while
            // replicator is null.
            setUpReplicators();
            handler = new Handler(Looper.getMainLooper());
            Utils.logMessage("e", "CloudantManager", "CloudantManager set up " + path.getAbsolutePath());
        } catch (URISyntaxException | DocumentStoreNotOpenedException ex) {
            Utils.logException(ex, "CloudantManager()", "CloudantManager");
        } catch (Exception ex) {
            Utils.logException(ex, "CloudantManager()", "CloudantManager");
        }
    }

    /**
     * Does nothing until setLock has been called.
     */
    public void notifyWaiters() {
        if (lock != null) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Documents count only if they have both plugin_id and env, and env equals the mapped last
     * suffix ignoring case. With current id "12" and suffix "dev": {plugin_id:0, env:"DEV"} goes
     * to the channel broadcast, {plugin_id:12, env:"dev"} goes to the micro-app broadcast, and
     * {plugin_id:7, env:"dev"} is dropped. The cache is not cleared here, so a second call before
     * the next pull start sends the same documents again.
     */
    public final void sendUpdateTriggers() {
        String lastSuffix = Utils.lastSsid;
        if (currentPluginId == null) {
            return;
        }

        lastSuffix = Utils.mapBuildSuffix(lastSuffix);

        if (lastSuffix == null) {
            return;
        }

        try {
            // A non-numeric id throws here; the exception is caught at the end, and no broadcast
            // is sent.
            int iPluginId = Integer.parseInt(currentPluginId);
            JSONArray channelJsonArray = new JSONArray();
            JSONArray microAppJsonArray = new JSONArray();
            JSONObject jsonObject;
            // Holding the list's monitor blocks ChangeObserver from adding while the list is
            // iterated.
            synchronized (cachedDocuments) {
            if (cachedDocuments != null && cachedDocuments.size() > 0) {
                for (int i = 0; i < cachedDocuments.size(); i++) {
                    jsonObject = DocumentJsonMapper.toJson(cachedDocuments.get(i));
                    if (jsonObject != null && jsonObject.has("plugin_id") && jsonObject.has("env")) {
                        int plugin_id = jsonObject.optInt("plugin_id");
                        String trigger_suffix = jsonObject.optString("env");
                        if (lastSuffix.equalsIgnoreCase(trigger_suffix)) {
                            if (plugin_id == Integer.parseInt("0")) {
                                channelJsonArray.put(jsonObject);
                            } else if (plugin_id == iPluginId) {
                                microAppJsonArray.put(jsonObject);
                            }
                        }
                    }
                }
            }
            }

            if (channelJsonArray != null && channelJsonArray.length() > 0) {
                Bundle channelBundle = new Bundle();
                // Receivers get the matching documents as the string form of a JSON array under
                // "changed_data".
                channelBundle.putString("changed_data", String.valueOf(channelJsonArray));
                Utils.broadcastAction("channeldocumentupdated", context, channelBundle);
                Utils.logMessage(
                        "e",
                        "CloudantManager",
                        "Channel document update BroadCast sent, " + "Total Document changed: " + channelJsonArray.length()
                );
            }

            if (microAppJsonArray != null && microAppJsonArray.length() > 0) {
                Bundle microAppBundle = new Bundle();
                microAppBundle.putString("changed_data", String.valueOf(microAppJsonArray));
                Utils.broadcastAction("currentmicroappdocumentupdated", context, microAppBundle);
                Utils.logMessage(
                        "e",
                        "CloudantManager",
                        "MicroApp document update BroadCast sent, Total Document changed: " + microAppJsonArray.length()
                );
            }

            if ((channelJsonArray == null || channelJsonArray.length() == 0) &&
                    (microAppJsonArray == null || microAppJsonArray.length() == 0)
                    ) {
                Utils.logMessage("e", "CloudantManager", "No update trigger sent");
            }
        } catch (Exception ex) {
            Utils.logException(ex, "fnProcessDocsForTriggerOnSyncCompletion", "CouchDBManager");
        }
    }

    /**
     * Returns up to 15 channel-level documents (plugin_id 0) from offset 0, unsorted and
     * unprojected; null if the query throws.
     */
    public Object getChannelData() {
        Object channelDataJarr = null;
        try {
            JSONObject j = new JSONObject();
            j.put("plugin_id", Integer.parseInt("0"));
            channelDataJarr = queryDocumentsFromJson(j.toString(), 0, 15, null, null, null);
        } catch (Exception ex) {
            Utils.logException(ex, "getChannelData", "CouchDBManager");
        }
        return channelDataJarr;
    }

    public final boolean finalInitRequired() {
        if (store == null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isReplicationRunning() {
        return replicationRunning;
    }

    /**
     * Any earlier replicator is stopped first. The token is read once here, so a changed token
     * takes effect only when this method runs again.
     */
    public void setUpReplicators() throws URISyntaxException {
        stopReplication();
        URI uri = buildReplicationUri();

        JSONObject jsonObject = null;
        String selectorJsonStr = "";
        jsonObject = new JSONObject();
        try {
            jsonObject.put("selector", buildChannelFilter());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectorJsonStr = jsonObject.toString();

        Utils.logMessage("e", "CloudantManager", "selector query: " + selectorJsonStr);
        String accessToken = getAuthorizationHeader();
        replicator = ReplicatorBuilder.pull().from(uri).to(store)
                .selector(selectorJsonStr)
                .addRequestInterceptors(new HttpConnectionRequestInterceptor[]{new AuthInterceptor(accessToken)}).build();
        // Registers this manager so that its @Subscribe methods receive the replicator's
        // completion and error events.
        replicator.getEventBus().register(this);
        // A new observer is registered on the database's event bus, so every saved document,
        // whether pulled or local, reaches cachedDocuments.
        changeObserver = new ChangeObserver(store.getDatabase(), handler, listener);
        store.getDatabase().getEventBus().register(changeObserver);
        Utils.logMessage("e", "CloudantManager", "Set up replicators for URI:" + uri.toString());
    }

    /**
     * Does nothing without login rows. Otherwise it initializes on first use and empties the
     * cache, so that the triggers cover only documents saved after this start.
     */
    public void startPullReplication() {
        try {
            JSONArray loginArrayJson = DownloadDatabase.getInstance().getLoginData();
            if (loginArrayJson != null && loginArrayJson.length() > 0) {
                if (finalInitRequired()) {
                    initialize();
                }
                synchronized (cachedDocuments) {
                    cachedDocuments.clear();
                }
                // The replicator is null when setUpReplicators failed during initialize.
                if (replicator != null) {
                    replicator.start();
                    setReplicationRunning(true);
                    Utils.logMessage("e", "CloudantManager", "Cloudant Pull replication started");
                } else {
                    setReplicationRunning(false);
                    Utils.logMessage("e", "CloudantManager", "Pull replication not set up correctly");
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "startPullReplication()", "CloudantManager");
        }
    }

    public void stopReplication() {
        if (replicator != null) {
            replicator.stop();
        }
    }

    /**
     * A category with no env list gives one entry with an empty suffix, but only if its id is
     * non-empty. Otherwise each env gives one entry: id "5" with ["dev","prod"] gives two entries.
     * A non-numeric id leaves an entry without plugin_id and env, because buildPluginFilter
     * catches the parse error.
     */
    public final void addCategoryFilters(CategoryVO itemObj, JSONArray orArray) {
        if (itemObj != null && orArray != null) {
            if ((itemObj.getEnvList() == null || itemObj.getEnvList().isEmpty())) {
                if (itemObj.getCategoryId() != null && !itemObj.getCategoryId().isEmpty()) {
                    orArray.put(buildPluginFilter(itemObj.getCategoryId(), ""));
                }
            } else {
                for (int jdx = 0; jdx < itemObj.getEnvList().size(); jdx++) {
                    orArray.put(buildPluginFilter(itemObj.getCategoryId(), itemObj.getEnvList().get(jdx)));
                }
            }
        }
    }

    /**
     * Like getChannelData but for the given plugin; a non-numeric id is caught, and null is
     * returned.
     */
    public Object getMicroAppData(String pluginId) {
        Object microAppDataJarr = null;
        try {
            JSONObject j = new JSONObject();
            j.put("plugin_id", Integer.parseInt(pluginId));
            microAppDataJarr = queryDocumentsFromJson(j.toString(), 0, 15, null, null, null);
        } catch (Exception ex) {
            Utils.logException(ex, "getMicroAppData", "CouchDBManager");
        }
        return microAppDataJarr;
    }

    /**
     * env holds the mapped suffix, not the raw one. A parse failure on pluginId stops the method
     * before env is set, and the object is returned as it is.
     */
    public final JSONObject buildPluginFilter(String pluginId, String versionSuffix) {
        JSONObject filter = new JSONObject();

        try {
            filter.put("plugin_id", Integer.parseInt(pluginId));
            filter.put("env", Utils.mapBuildSuffix(versionSuffix));
        } catch (Exception ex) {
            Utils.logException(ex, "fnGetIndividualPluginFilterObject", "Utils");
        }

        return filter;
    }

    public void setCurrentPluginId(String pluginId) {
        this.currentPluginId = pluginId;
    }

    /**
     * The store is closed and set to null after replication stops, so the next
     * startPullReplication runs initialize again on a fresh directory.
     */
    public void deleteAllDatabases() {
        try {
            resetSync();
            if (store != null) {
                store.close();
                store = null;
            }
            Utils.deleteRecursive(context.getApplicationContext().getDatabasePath("CloudantDB"));
        } catch (Exception ex) {
            Utils.logException(ex, "deleteAllCouchBaseDatabases", "CloudantManager");
        }
    }

    public final URI buildReplicationUri() throws URISyntaxException {
        String database_name = null;
        String url = null;
        String address = null;
        String scheme = "https";
        JSONArray loginArrayJson = DownloadDatabase.getInstance().getLoginData();
        if (loginArrayJson != null && loginArrayJson.length() > 0) {
            JSONObject jsonObj = loginArrayJson.optJSONObject(0);
            if (jsonObj != null) {
                database_name = jsonObj.optString("database_name");
                address = jsonObj.optString("url");
            }
            if (address != null && address.contains("://")) {
                String[] urlData = address.split("://");
                if (urlData.length > 1) {
                    scheme = urlData[0];
                    url = urlData[1];
                    if (url != null) {
                        if (url.contains(":")) {
                            urlData = url.split(":");
                            if (urlData.length > 1) {
                                url = urlData[0] + ":" + Integer.parseInt(urlData[1]);
                            }
                        }
                    }
                }
            }
        }

        String uri_replicate_string = "";
        if (scheme.equals("http")) {
            uri_replicate_string = scheme + "://" + url + "/" + database_name;
        } else {
            uri_replicate_string = scheme + "://" + url + "/" + database_name;
        }

        return new URI(uri_replicate_string);
    }

    /**
     * Only exact lower- or upper-case values are recognised, so "Desc" sorts ascending. A null
     * direction throws NullPointerException, which buildSortFields catches.
     */
    public final FieldSort.Direction parseSortDirection(String direction) {
        switch (direction) {
            case "asc":
            case "ASC":
                return FieldSort.Direction.ASCENDING;
            case "desc":
            case "DESC":
                return FieldSort.Direction.DESCENDING;
            default:
                return FieldSort.Direction.ASCENDING;
        }
    }

    /**
     * Broadcasts the finished run's changes, then restarts the pull; for example, waitSecs 30
     * posts after 30000 ms.
     */
    public void scheduleRestart(String dbName, final int waitSecs) {
        // A null dbName does nothing: no triggers and no restart.
        if (dbName != null) {
            sendUpdateTriggers();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPullReplication();
                }
            }, waitSecs * 1000);
            Utils.logMessage("e", "CloudantManager", "Restarting replication in " + waitSecs + " secs");
        }
    }

    /**
     * An empty, null or invalid JSON string becomes a null selector, which is passed on to find as
     * it is.
     */
    public Object queryDocumentsFromJson(String strKey, int offsetValue, int limit, String strTableType, JSONArray fields, JSONArray sorts) {
        Map<String, Object> selector = parseJsonToMap(strKey);
        return queryDocuments(selector, offsetValue, limit, strTableType, fields, sorts);
    }

    /**
     * A null field list returns whole documents, and a null sort list leaves them unsorted. On
     * QueryException the method returns {"data": message} instead of an array. On
     * DocumentStoreException it returns an empty array. A null store throws NullPointerException
     * to the caller.
     */
    public Object queryDocuments(Map<String, Object> selector, int offset, int limit, String projectTableType, JSONArray fields, JSONArray sorts) {
        List<String> fieldNames = getFieldNames(projectTableType, fields);
        List<FieldSort> sortBy = buildSortFields(sorts);

        JSONArray documents = null;
        JSONObject jsonObject = new JSONObject();
        QueryResult queryResult = null;
        try {
            Utils.logMessage("e", "CloudantManager", "Total Docs " + store.getDatabase().getDocumentCount());
            Utils.logMessage("e", "CloudantManager", "QueryStart");
            queryResult = store.getIndexManager().find(selector, offset, limit, fieldNames, sortBy);
            Utils.logMessage("e", "CloudantManager", "QueryStop");
        } catch (QueryException qe) {
            Utils.logException(qe, "fnGetCloudantDBData", "CloudantManager");
            try {
                return jsonObject.put("data", "Please check the sorting keys, requested field not indexed");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (DocumentStoreException e) {
            e.printStackTrace();
        }

        documents = new JSONArray();
        if (queryResult != null) {
            try {
                JSONObject jsonObj = null;
                for (DocumentRevision doc : queryResult) {
                    // Deleted revisions are skipped. If conversion fails partway, the documents
                    // gathered so far are returned.
                    if (!doc.isDeleted()) {
                        jsonObj = DocumentJsonMapper.toJson(doc);
                        if (jsonObj != null) {
                            documents.put(jsonObj);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.logException(ex, "fnGetCloudantDBData", "CloudantManager");
            }
        }
        return documents;
    }

    /**
     * A projection applies only when a table type and at least one field are given. For record or
     * internal types "schema" is appended, so ["name"] with "record" gives ["name","schema"].
     */
    public final List<String> getFieldNames(String strTableType, JSONArray fields) {
        List<String> fieldsToReturn = null;
        try {
            if (!TextUtils.isEmpty(strTableType) && fields != null && fields.length() > 0) {
                fieldsToReturn = new ArrayList<>();
                for (int i = 0; i < fields.length(); i++) {
                    fieldsToReturn.add(fields.get(i).toString());
                }

                if (!fieldsToReturn.isEmpty() && (strTableType.equalsIgnoreCase("record") || strTableType.equalsIgnoreCase("internal"))) {
                    fieldsToReturn.add("schema");
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "getListOfFields", "CloudantManager");
        }
        return fieldsToReturn;
    }

    public void setReplicationRunning(boolean replicationRunning) {
        this.replicationRunning = replicationRunning;
    }

    /**
     * false pauses the sync: the running pull stops and no scheduled restart runs.
     */
    public void setSyncEnabled(boolean b) {
        // Passing true does nothing; sync resumes only when startPullReplication is called again.
        // The removeCallbacksAndMessages(null) call drops every pending post on this handler,
        // including scheduled restarts.
        if (!b) {
            handler.removeCallbacksAndMessages(null);
            stopReplication();
            setReplicationRunning(false);
        }
    }

    /**
     * A finished pull tells the micro-app of its changed documents, then that its sync completed
     * ("microAppSyncCompleted" with its id), and wakes a waiter.
     */
    @Subscribe
    public void onReplicationCompleted(ReplicationCompleted event) {
        // The flag is cleared before the broadcasts, so receivers that check isReplicationRunning
        // see the run as finished.
        setReplicationRunning(false);
        sendUpdateTriggers();
        Bundle completed = new Bundle();
        completed.putString("microAppId", currentPluginId);
        Utils.broadcastAction("microAppSyncCompleted", context, completed);
        notifyWaiters();
    }

    /**
     * An error sends no triggers and schedules no restart; the cache stays as it is until the next
     * start.
     */
    @Subscribe
    public void onReplicationErrored(ReplicationErrored event) {
        Utils.logMessage("e", "CloudantManager", "Pull replication failed: " + event.errorInfo);
        setReplicationRunning(false);
        notifyWaiters();
    }

    public void setLock(Object obj) {
        this.lock = obj;
    }

    /**
     * An empty selector counts as none; table_id is added when non-empty, and table_type and
     * plugin_id always. The caller's selector object is modified. For record or internal types,
     * the result is {"data": documents, "schema": first schema document or a message}. The schema
     * query, for example with table_type "record_schema", reuses offset and limit, so a non-zero
     * offset can skip the schema document.
     */
    public Object getDocument(String projectTableId, JSONObject selectorQuery, String projectTableType, int pluginId, int offset, int limit, JSONArray fields, JSONArray sorts) {
        Object documentJarr = null;
        try {
            if (selectorQuery == null || selectorQuery.length() <= 0) {
                selectorQuery = null;
            }
            if (selectorQuery == null) {
                selectorQuery = new JSONObject();
            }
            if (projectTableId != null && projectTableId.length() > 0) {
                selectorQuery.put("table_id", projectTableId);
            }
            selectorQuery.put("table_type", projectTableType);
            selectorQuery.put("plugin_id", pluginId);

            // A null projectTableType throws NullPointerException here; the exception goes to the
            // retry below, and the method returns null in the end.
            if (projectTableType.equalsIgnoreCase("record") || projectTableType.equalsIgnoreCase("internal")) {
                JSONObject jsonObject = new JSONObject();
                Object recordDataJarr = queryDocumentsFromJson(selectorQuery.toString(), offset, limit, projectTableType, fields, sorts);
                jsonObject.put("data", recordDataJarr);
                if (projectTableType.equalsIgnoreCase("record")) {
                    selectorQuery.put("table_type", "record_schema");
                } else if (projectTableType.equalsIgnoreCase("internal")) {
                    selectorQuery.put("table_type", "internal_schema");
                }
                // If this query hits a QueryException, it returns a JSONObject; the cast then
                // throws, and the call is retried below.
                JSONArray recordSchemaJarr = (JSONArray) queryDocumentsFromJson(selectorQuery.toString(), offset, limit, projectTableType, fields, null);
                if (recordSchemaJarr != null && recordSchemaJarr.length() != 0) {
                    jsonObject.put("schema", recordSchemaJarr.opt(0));
                } else {
                    jsonObject.put("schema", "Schema document not found. Probably it is not synced yet.");
                }
                documentJarr = jsonObject;
            } else {
                documentJarr = queryDocumentsFromJson(selectorQuery.toString(), offset, limit, projectTableType, fields, sorts);
            }
        } catch (Exception ex) {
            Utils.logException(ex, "getDocument", "CouchDBManager");
            if (fields != null) {
                // Retries once without a projection; the retry passes null fields, so the
                // recursion stops after one level.
                documentJarr = getDocument(projectTableId, selectorQuery, projectTableType, pluginId, offset, limit, null, sorts);
            }
        }
        return documentJarr;
    }


    /**
     * Null, empty or malformed JSON gives a null map instead of an empty one.
     */
    public final Map<String, Object> parseJsonToMap(String jsonStr) {
        JSONObject jsonObject;
        Map<String, Object> keys = null;
        try {
            if (jsonStr != null && jsonStr.length() > 0) {
                jsonObject = new JSONObject(jsonStr);
                keys = jsonToMap(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * Nested objects and arrays are converted recursively; JSONObject.NULL values are kept as they
     * are. An exception returns the entries gathered so far.
     */
    public final Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> retMap = new HashMap<String, Object>();

        try {
            if (json != null) {
                Iterator<String> keysItr = json.keys();
                String key;
                Object value;
                while (keysItr.hasNext()) {
                    key = keysItr.next();
                    value = json.opt(key);
                    if (value instanceof JSONObject) {
                        value = jsonToMap((JSONObject) value);
                    } else if (value instanceof JSONArray) {
                        value = jsonArrayToList((JSONArray) value);
                    }
                    retMap.put(key, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retMap;
    }

    /**
     * Null or empty input gives an empty list; elements keep their order.
     */
    public final List<Object> jsonArrayToList(JSONArray json) {
        List<Object> retList = new ArrayList<>();
        if (json != null && json.length() > 0) {
            Object value;
            for (int i = 0; i < json.length(); i++) {
                value = json.opt(i);
                if (value instanceof JSONObject) {
                    value = jsonToMap((JSONObject) value);
                    retList.add(value);
                } else if (value instanceof JSONArray) {
                    value = jsonArrayToList((JSONArray) value);
                    retList.add(value);
                } else {
                    retList.add(value);
                }
            }
        }
        return retList;
    }

    /**
     * The constructor keeps none of its arguments; only the static cache is touched.
     */
    public static class ChangeObserver {
        public ChangeObserver(Database database, Handler handler, SyncListener listener) {
        }

        /** Each saved document, pulled or local, is kept for the next update triggers. */
        @Subscribe
        public void onDocumentModified(DocumentModified event) {
            synchronized (cachedDocuments) {
                cachedDocuments.add(event.newDocument);
            }
        }
    }


}
