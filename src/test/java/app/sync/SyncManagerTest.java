/*
 * Drives micro-app document sync end to end against the test backend. Each test first writes
 * documents straight into the server's user database through remote. A micro-app screen, direct
 * SyncManager pull and push calls, CloudantSyncWorker or the page plug-in then moves them, and the
 * test reads back titles, query results and the scripts sent to the page. Each test starts from
 * FreshProcess.reset, a cleared SyncManager.instance and a fresh sign-in, so no store or plugin id
 * carries over between tests. Replication runs in the background, so every check after a pull goes
 * through SignedIn.waitFor, usually with pulled as the condition.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.event.Subscribe;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.replication.Replicator;
import com.cloudant.sync.replication.ReplicatorBuilder;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.cysaro.dronalite.Utils.Utils;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.BackendServer;
import dhq__.data.DownloadDatabase;
import dhq__.docstore.DocIdInsert;
import dhq__.docstore.PublicUuidQuery;
import dhq__.docstore.RevCurrentUpdate;
import dhq__.sqlite.DbCallback;
import dhq__.sqlite.DbConnection;
import testsupport.FreshProcess;
import testsupport.MicroAppPage;
import testsupport.PageScripts;
import testsupport.SignedIn;
import testsupport.TestBackend;

/**
 * Document sync for micro-apps. Opening a micro-app for the signed-in user pulls the user's
 * documents into the local store; the page is told which of its documents changed, queries them,
 * and local changes push back to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class SyncManagerTest {
    /**
     * Started once in startServer and shared by every test of the class until stopServer.
     */
    static BackendServer server;
    Application app;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        // With the singleton cleared, getInstance cannot hand back the previous test's manager,
        // its store or its current plugin id.
        SyncManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    /** One request to the server's document database of the signed-in user; returns status and body. */
    public static String[] remote(String method, String path, JSONObject body) throws Exception {
        // The bearer token is the access_token of the first stored login row, so remote only works
        // after signIn has run.
        String token = DownloadDatabase.getInstance().getLoginData().getJSONObject(0).getString("access_token");
        // Requests go straight to the backend's loopback port and bypass the app, so server-side
        // state can be set up or checked independently of any sync.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestBackend.port()
                + "/docs/userdb-101" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        // With a null body no output stream is opened, so GET and other body-less requests send
        // only headers.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream for statuses of 400 and up, so those
        // replies are read from the error stream; a 404 still yields its body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes next() return the whole stream as one token. Element 0 is the
        // status as text, for example "404", and element 1 is the body.
        return new String[]{String.valueOf(status), new Scanner(in, "UTF-8").useDelimiter("\\A").next()};
    }

    /**
     * Builds a synced channel-5 document in table claims. The tests below show that plugin_id
     * decides which micro-app's data it belongs to and that table_type separates records from
     * schemas. Callers change table_id or sync by chaining put, which replaces the existing value.
     */
    public static JSONObject doc(int pluginId, String tableType, int rowSeq, String title) throws Exception {
        return new JSONObject().put("channel_id", 5).put("sync", true).put("plugin_id", pluginId).put("env", "prod")
                .put("table_id", "claims").put("table_type", tableType).put("row_seq", rowSeq).put("title", title);
    }

    /**
     * True whenever no replication is running, which also includes the moment before a pull has
     * started.
     */
    static boolean pulled(SyncManager sync) {
        return !sync.isReplicationRunning();
    }

    /**
     * Text form of micro-app 22's data, searched for titles by the tests; String.valueOf yields
     * "null" when there is no data.
     */
    static String titles(SyncManager sync) {
        return String.valueOf(sync.getMicroAppData("22"));
    }

    @Test
    public void aMicroAppGetsItsDocumentsQueriesThemAndItsChangesReachTheServer() throws Exception {
        // Of the five server documents, only the two claim records and the schema belong in app
        // 22's data. The app-99 record and the sync=false draft both have titles containing "Not",
        // so one contains check below excludes both.
        remote("PUT", "/claim-1", doc(22, "record", 1, "Taxi"));
        remote("PUT", "/claim-2", doc(22, "record", 2, "Hotel"));
        remote("PUT", "/claims-schema", doc(22, "record_schema", 0, "Claims"));
        remote("PUT", "/other-app", doc(99, "record", 1, "Not this app"));
        remote("PUT", "/draft", doc(22, "record", 9, "Not synced").put("sync", false));

        // Opening the micro-app pulls its documents in the background.
        HomePackageActivity home = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        // MicroAppPage.tap builds the intent for the Privacy tile on the home screen; after this
        // screen's setup the manager's current plugin id is 22.
        ActivityController<ActionButtonWebview> screen = Robolectric.buildActivity(ActionButtonWebview.class,
                MicroAppPage.tap(home, "Privacy")).setup();
        SyncManager sync = SyncManager.getInstance(app);
        assertEquals("22", sync.currentPluginId);
        // Waits until both the schema title has arrived and replication has stopped.
        assertTrue(SignedIn.waitFor(() -> titles(sync).contains("Claims") && pulled(sync)));
        assertFalse(titles(sync), titles(sync).contains("Not"));

        // Sorting on row_seq descending puts Hotel (row 2) before Taxi (row 1).
        JSONArray sort = new JSONArray().put(new JSONObject().put("row_seq", "desc"));
        // The claims records of app 22 come back under data, and the record_schema document sits
        // separately under schema, so data holds just the two records.
        JSONObject claims = (JSONObject) sync.getDocument("claims", null, "record", 22, 0, 10, null, sort);
        JSONArray data = claims.getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("Hotel", data.getJSONObject(0).getString("title"));
        assertEquals("Taxi", data.getJSONObject(1).getString("title"));
        assertEquals("Claims", claims.getJSONObject("schema").getString("title"));

        // The page saves a new claim and deletes one; both reach the server on the next push.
        DocumentRevision meal = new DocumentRevision("claim-3");
        // jsonToMap turns the JSONObject into the map that DocumentBodyFactory.create takes;
        // writing the revision straight into the local store stands in for a save from the page.
        meal.setBody(DocumentBodyFactory.create(sync.jsonToMap(doc(22, "record", 3, "Meal"))));
        sync.store.getDatabase().create(meal);
        // delete takes a revision rather than an id, so the current revision of claim-1 is read
        // first.
        sync.store.getDatabase().delete(sync.store.getDatabase().read("claim-1"));
        // Local data reflects the create and the delete at once, before any push.
        assertFalse(titles(sync).contains("Taxi"));
        assertTrue(titles(sync).contains("Meal"));

        // A one-off push replicator built from the manager's own store, replication URI and
        // authorization header, so the test decides when the push runs and can listen for its
        // completion.
        Replicator push = ReplicatorBuilder.push().from(sync.store).to(sync.buildReplicationUri())
                .addRequestInterceptors(new AuthInterceptor(SyncManager.getAuthorizationHeader())).build();
        // A one-element array lets the anonymous subscriber set a flag that the wait lambda below
        // can read.
        final boolean[] done = new boolean[1];
        push.getEventBus().register(new Object() {
            @Subscribe
            public void completed(ReplicationCompleted event) {
                done[0] = true;
            }
        });
        push.start();
        assertTrue(SignedIn.waitFor(() -> done[0]));
        // Both checks go to the server directly: the new document exists there, and the deleted
        // one answers 404.
        assertTrue(remote("GET", "/claim-3", null)[1].contains("Meal"));
        assertEquals("404", remote("GET", "/claim-1", null)[0]);

        // Changes made elsewhere come down on the next background sync (CloudantSyncWorker) and the page hears of them.
        JSONObject hotel = new JSONObject(remote("GET", "/claim-2", null)[1]);
        // The body fetched from the server, with whatever revision fields it carries, is changed
        // and PUT back over claim-2.
        remote("PUT", "/claim-2", hotel.put("title", "Hotel, two nights"));
        // plugin_id 0 makes this a channel document, which the page hears of through the channel
        // event rather than the micro-app one.
        remote("PUT", "/notice", doc(0, "record", 1, "Channel notice"));
        // Clearing the captured scripts ensures the awaits below only see what this worker run
        // sends.
        PageScripts.scripts.clear();
        Data input = new Data.Builder().putString(CloudantSyncWorker.KEY_CATEGORY_ID, "22").build();
        // Building the worker by hand and calling doWork runs the background sync for category 22
        // on this thread and returns its result.
        assertEquals(ListenableWorker.Result.success(), new CloudantSyncWorker(app, new WorkerParameters(UUID.randomUUID(), input,
                Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null)).doWork());
        String changed = PageScripts.await("cordova.fireDocumentEvent('dronahq.sync.microappdbchanged'");
        assertNotNull(changed);
        // The micro-app event carries the changed Hotel document but not Meal, which this device
        // pushed itself.
        assertTrue(changed, changed.contains("Hotel, two nights") && !changed.contains("Meal"));
        String channel = PageScripts.await("cordova.fireDocumentEvent('dronahq.sync.channeldbchanged'");
        assertNotNull(channel);
        assertTrue(channel, channel.contains("Channel notice") && !channel.contains("Hotel"));
        screen.pause();
    }

    @Test
    public void aMicroAppsPageHearsItsSyncCompletedAndReadsItsDocumentsThroughThePlugIn() throws Exception {
        remote("PUT", "/claim-1", doc(22, "record", 1, "Taxi"));
        remote("PUT", "/claims-schema", doc(22, "record_schema", 0, "Claims"));
        remote("PUT", "/notice", doc(0, "record", 1, "Channel notice"));
        // Opening the page starts the sync, and the page learns that it finished through the
        // dronahq.sync.complete document event.
        MicroAppPage page = MicroAppPage.open("Privacy");
        assertNotNull(PageScripts.await("cordova.fireDocumentEvent('dronahq.sync.complete');"));

        // The arguments line up with the direct getDocument call in the first test, with {} in the
        // place where that call passes null. The reply is wrapped as cordova.nativeCallback with
        // id doc1 and success true.
        String record = page.call("getDocument", "[\"claims\",{},\"record\",22,0,10,null,[{\"row_seq\":\"desc\"}]]", "doc1");
        assertTrue(record, record.startsWith("cordova.nativeCallback(\"doc1\",true,{") && record.contains("Taxi"));
        assertTrue(record, record.contains("\"schema\":{") && record.contains("Claims"));
        String appData = page.call("getMicroAppData", "[\"22\"]", "doc2");
        assertTrue(appData, appData.startsWith("cordova.nativeCallback(\"doc2\",true,[") && appData.contains("Taxi"));
        // Channel data holds only the plugin_id 0 document, so app 22's Taxi record must be
        // absent.
        String channelData = page.call("getChannelData", "[]", "doc3");
        assertTrue(channelData, channelData.contains("Channel notice") && !channelData.contains("Taxi"));
    }

    @Test
    public void pausingStopsTheSyncAndARejectedTokenEndsTheRun() throws Exception {
        SyncManager sync = SyncManager.getInstance(app);
        // Setting the plugin id and starting the pull directly skips the screen.
        sync.setCurrentPluginId("22");
        sync.startPullReplication();
        assertTrue(SignedIn.waitFor(() -> pulled(sync)));

        // The screen pauses with a restart pending: the restart does not run.
        remote("PUT", "/late", doc(22, "record", 5, "Late").put("table_id", "later"));
        Utils.lastSsid = "";
        // A restart is scheduled and sync is disabled straight after, so it must not run even when
        // the main looper then advances two seconds.
        sync.scheduleRestart("cat22", 1);
        sync.setSyncEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(sync.isReplicationRunning());
        // Extra wall-clock time for any background replication that did start to bring in the Late
        // document.
        Thread.sleep(300);
        assertFalse(titles(sync).contains("Late"));

        // A signed-out token: the server refuses the pull and the run ends without a change.
        DownloadDatabase.getInstance().updateColumn(dhq__.core.AppState.getInstance().getDeviceId(app), "expired",
                "user_id_table", "token", "device_id");
        SyncManager.instance = null;
        SyncManager refused = SyncManager.getInstance(app);
        refused.setCurrentPluginId("22");
        refused.startPullReplication();
        // The refused pull still ends, so the wait returns, and no document arrives.
        assertTrue(SignedIn.waitFor(() -> pulled(refused)));
        assertFalse(titles(refused).contains("Late"));
    }

    @Test
    public void queriesReportUnindexedSortsAndMissingSchemasAndDeletingTheStoreStartsAnew() throws Exception {
        remote("PUT", "/trip-1", doc(22, "record", 1, "Train").put("table_id", "trips"));
        SyncManager sync = SyncManager.getInstance(app);
        sync.setCurrentPluginId("22");
        sync.startPullReplication();
        assertTrue(SignedIn.waitFor(() -> pulled(sync)));

        JSONArray byTitle = new JSONArray().put(new JSONObject().put("title", "asc"));
        // Sorting on an unindexed field such as title comes back as an error text under data
        // rather than as an exception.
        assertEquals("Please check the sorting keys, requested field not indexed",
                ((JSONObject) sync.getDocument("trips", null, "task", 22, 0, 10, null, byTitle)).getString("data"));
        // The fields array projects each result to title, so row_seq is dropped. With no schema
        // document for trips, schema holds a message string instead of an object.
        JSONObject record = (JSONObject) sync.getDocument("trips", null, "record", 22, 0, 10,
                new JSONArray().put("title"), null);
        assertEquals("Schema document not found. Probably it is not synced yet.", record.getString("schema"));
        JSONObject projected = record.getJSONArray("data").getJSONObject(0);
        assertEquals("Train", projected.getString("title"));
        assertFalse(projected.has("row_seq"));

        // A document kept only here is gone with the deleted store; the next pull starts anew.
        DocumentRevision local = new DocumentRevision("local-only");
        // This document exists only in the local store and is never pushed, so deleteAllDatabases
        // removes its only copy.
        local.setBody(DocumentBodyFactory.create(sync.jsonToMap(doc(22, "record", 2, "Local only"))));
        sync.store.getDatabase().create(local);
        sync.deleteAllDatabases();
        // After the deletion the manager has no plugin id, and both channel data and queries
        // return null.
        assertNull(sync.currentPluginId);
        assertNull(sync.getChannelData());
        assertNull(sync.getDocument("trips", null, "record", 22, 0, 10, null, null));
        // The next pull rebuilds the store from the server: Train comes back and Local only does
        // not.
        sync.startPullReplication();
        assertTrue(SignedIn.waitFor(() -> pulled(sync)));
        assertTrue(titles(sync).contains("Train"));
        assertFalse(titles(sync).contains("Local only"));
    }

    @Test
    public void theStoreStepsRefuseADuplicateIdAndAMissingPublicId() throws Exception {
        SyncManager sync = SyncManager.getInstance(app);
        // initialize opens the store without pulling, which gives direct access to its execute
        // steps.
        sync.initialize();
        // The public identifier is touchdb_ followed by 32 lowercase hex digits.
        assertTrue(sync.store.getPublicIdentifier().matches("touchdb_[0-9a-f]{32}"));
        sync.store.execute(new DocIdInsert("twice"));
        try {
            // A second insert of the same doc id throws a DocumentStoreException whose message
            // names the id.
            sync.store.execute(new DocIdInsert("twice"));
            throw new AssertionError("a second docs row for one id");
        } catch (DocumentStoreException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("twice"));
        }
        DocumentRevision saved = sync.store.getDatabase().create(new DocumentRevision("kept"));
        // With a sequence that no revision has, the count stays 1; with the saved revision's own
        // sequence and false, the document stops being counted.
        sync.store.execute(new RevCurrentUpdate(saved.getSequence() + 100, false));
        assertEquals(1, sync.store.getDatabase().getDocumentCount());
        sync.store.execute(new RevCurrentUpdate(saved.getSequence(), false));
        assertEquals(0, sync.store.getDatabase().getDocumentCount());

        sync.store.execute(new DbCallback<Void>() {
            @Override
            public Void execute(DbConnection db) {
                // A raw callback deletes the publicUUID row from info, so the query that follows
                // finds nothing to read.
                db.execSQL("DELETE FROM info WHERE key = ?", new Object[]{"publicUUID"});
                return null;
            }
        });
        try {
            // The store wraps the IllegalStateException from PublicUuidQuery as the cause of a
            // DocumentStoreException.
            sync.store.execute(new PublicUuidQuery());
            throw new AssertionError("a public id without its row");
        } catch (DocumentStoreException expected) {
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
    }
}
