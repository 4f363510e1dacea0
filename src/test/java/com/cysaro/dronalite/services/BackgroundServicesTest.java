/*
 * Runs the session's background services as Android would, against the test backend. Before each
 * test the backend and process state are reset, the session tracker is initialized and a user
 * signs in. Requests are then checked through the ReceivedRequests collector and stored rows
 * through DownloadDatabase. Tests cover the periodic report and its content reply, sending pending
 * data once, and downloading and uploading the sync lists. Others check that the config is stored,
 * that the store survives a concurrent background switch, and how restart alarms and the offline
 * case behave.
 */
package com.cysaro.dronalite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cysaro.dronalite.Utils.Utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import dhq__.core.AppState;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import testsupport.FreshProcess;
import testsupport.ReceivedRequests;
import testsupport.SignedIn;
import testsupport.StoredRows;
import testsupport.TestBackend;

/**
 * The session's background services as Android runs them: the periodic report and the
 * pending-data upload reach the server, the sync lists are fetched and sent, the config is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    /**
     * Shared by the class; started once and stopped after the last test.
     */
    static BackendServer server;
    ReceivedRequests received;
    Context context;
    /**
     * The id that reports must carry as did and that keys this device's rows.
     */
    String deviceId;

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
        // The shared server is reset as well as the process, so requests and state from earlier
        // tests do not carry over.
        server.reset();
        received = new ReceivedRequests(server);
        context = RuntimeEnvironment.getApplication();
        FreshProcess.reset();
        AppSessionTracker.initialize(context);
        deviceId = AppState.getInstance().getDeviceId(context);
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    @Test
    public void reportAndPendingDataReachTheServer() throws Exception {
        // Creating the service and delivering one start command, flags 0 and start id 1, is
        // expected to send the report.
        Robolectric.buildService(BackGroundContentReciever.class).create().startCommand(0, 1);
        assertTrue(SignedIn.waitFor(() -> !received.matching("/GetContent.aspx").isEmpty()));
        String report = received.matching("/GetContent.aspx").get(0);
        // The report body must name this device and carry an appname field.
        assertTrue(report, report.contains("\"did\":\"" + deviceId + "\"") && report.contains("\"appname\""));

        Utils.addPendingAccess("{\"type\":\"contentClicked\",\"data\":{\"cid\":\"1003\",\"pending\":\"p-1\"}}", "ContentAccessed.aspx", context);
        // The pending entry is stored first; the reset then makes the upload service start as in a
        // new process.
        FreshProcess.reset();
        AppSessionTracker.initialize(context);
        Robolectric.buildService(BackGroundContentReciever_New.class).create().startCommand(0, 1);
        assertTrue(SignedIn.waitFor(() -> !received.matching("\"pending\":\"p-1\"").isEmpty()));
        // The first request with the marker must be a POST to the entry's own ContentAccessed.aspx
        // path.
        assertTrue(received.matching("\"pending\":\"p-1\"").get(0).startsWith("POST /interface/v3/ContentAccessed.aspx"));
    }

    /** The report's content reply refreshes the stored content: the inbox is fetched, kept and in use. */
    @Test
    public void theReportsContentReplyIsStoredAndUsed() throws Exception {
        // Creation alone, with no start command, is expected to start the content fetch.
        Robolectric.buildService(BackGroundContentReciever.class).create();
        assertTrue(SignedIn.waitFor(() -> !received.matching("/ContentInbox.aspx").isEmpty()));
        // Passes once the content is loaded, not empty, and its last item's cid can be read back
        // from the database.
        assertTrue(SignedIn.waitFor(() -> AppState.getInstance().getContentVO() != null && !AppState.getInstance().getContentVO().getMap().isEmpty()
                && DownloadDatabase.getInstance().getDataVO(AppState.getInstance().getContentVO().getMap().getLast().getCid()) != null));
    }

    /** An entry the server took leaves the pending data, so the next start sends it no more. */
    @Test
    public void aPendingEntryIsSentOnce() throws Exception {
        Utils.addPendingAccess("{\"type\":\"contentClicked\",\"data\":{\"cid\":\"1003\",\"pending\":\"p-2\"}}", "ContentAccessed.aspx", context);
        // Two starts, each in a fresh process state; each start waits until the entry has left the
        // pending data.
        for (int start = 0; start < 2; start++) {
            FreshProcess.reset();
            AppSessionTracker.initialize(context);
            Robolectric.buildService(BackGroundContentReciever_New.class).create();
            assertTrue(SignedIn.waitFor(() -> !DownloadDatabase.getInstance().getPendingData(deviceId).contains("p-2")));
        }
        // Lets any repeat send from the second start arrive before the single-send count is
        // checked.
        Thread.sleep(500);
        assertEquals(1, received.matching("\"pending\":\"p-2\"").size());
    }

    /** Going to the background leaves the store open under the report's queries. */
    @Test
    public void theStoreStaysOpenUnderTheReportWhenTheAppGoesToTheBackground() throws Exception {
        // Collects any throwable from the query thread so the main thread can assert on it.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread report = new Thread(() -> {
            try {
                // 3000 channel-name queries keep the store busy while the main thread stops the
                // app timer again and again.
                for (int i = 0; i < 3000; i++) {
                    DownloadDatabase.getInstance().getChannelName(deviceId, context);
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        report.start();
        // The main thread calls stopAppTimer without pause for as long as the query thread runs.
        while (report.isAlive()) {
            Utils.stopAppTimer(context);
        }
        assertNull(failure.get());
    }

    @Test
    public void syncListsAreFetchedAndSentAndTheConfigIsStored() throws Exception {
        File local = new File(context.getFilesDir(), "sync/handbook.pdf");
        // The file is expected at this local path once the download sync has run.
        StoredRows.add("download_sync_table", "remote_url", "https://api.app.example/files/handbook.pdf", "local_path", local.getPath());
        StoredRows.add("upload_sync_table", "request_method", "post",
                "remote_url", "https://api.app.example/interface/v3/ListAccessed.aspx", "request_data", "{\"queued\":\"u-1\"}");

        // Runs the sync on this thread, so the download, the upload and the emptied lists are done
        // before the checks.
        Robolectric.buildService(DownloadUploadSyncService.class).create().get().onHandleWork(new Intent());
        // A fetched PDF begins with the bytes %PDF.
        assertTrue(new String(Files.readAllBytes(local.toPath()), "UTF-8").startsWith("%PDF"));
        assertEquals(1, received.matching("\"queued\":\"u-1\"").size());
        assertTrue(DownloadDatabase.getInstance().getDownloadSyncList().isEmpty());
        assertTrue(DownloadDatabase.getInstance().getUploadSyncList().isEmpty());

        // Changes the in-memory config so the stored copy can be told apart from the old one.
        AppState.getInstance().getMetaVO().getApplicationVO().setSupportEmail("help@drona.example");
        Utils.startDatabaseInsertService(context, AppState.getInstance().getMetaVO());
        // Robolectric records the started service instead of running it; the intent is taken from
        // that record.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InsertInDataBaseService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is run directly with the captured intent, which writes the config to the
        // database.
        Robolectric.buildIntentService(InsertInDataBaseService.class, started).create().get().onHandleIntent(started);
        assertEquals("help@drona.example", DownloadDatabase.getInstance().getMetaVO().getApplicationVO().getSupportEmail());
    }

    /** With a setting out of range or offline nothing is sent; the restart alarms are set from now. */
    @Test
    public void badSettingRestartAlarmsAndOffline() throws Exception {
        // A report-interval setting the service is expected to treat as out of range.
        DownloadDatabase.getInstance().updateColumn(deviceId, "9", "settings_table", "getcontent_time_settings", "device_id");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        Robolectric.buildService(BackGroundContentReciever.class).create().destroy();
        long report = alarms.getNextScheduledAlarm().triggerAtTime - before;
        // With that setting, the report's restart alarm must fall between 10 000 and 70 000 ms
        // after the start.
        assertTrue("" + report, report >= 10000L && report < 70000L);
        Robolectric.buildService(BackGroundContentReciever_New.class).create().destroy();
        long upload = alarms.getNextScheduledAlarm().triggerAtTime - before;
        // The upload restart alarm is 5 days away: 5 × 24 × 3600 × 1000 = 432 000 000 ms, with 60
        // s allowed.
        assertTrue("" + upload, upload >= 5 * 24 * 3600 * 1000L && upload < 5 * 24 * 3600 * 1000L + 60000L);

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(BackGroundContentReciever.class).create();
        // Offline, a stored time is still expected to be written.
        assertFalse(DownloadDatabase.getInstance().getStoredTime().isEmpty());
        Thread.sleep(500);
        // The 500 ms wait gives any stray report time to arrive before the check that none did.
        assertTrue(received.all.toString(), received.matching("/GetContent.aspx").isEmpty());
    }
}
