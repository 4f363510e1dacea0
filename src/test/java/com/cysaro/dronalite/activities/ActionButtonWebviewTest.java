/*
 * Robolectric tests of ActionButtonWebview, the screen that hosts micro-apps in a WebView, with
 * PageScripts installed as a shadow so the scripts the page runs can be awaited and inspected. One
 * backend serves the class. Before each test the process is reset, logs go to standard output and
 * the test user signs in; after each test, queued page tasks are finished. open fakes the
 * running-task list so the screen reports itself on top, then builds and sets up the activity.
 * loaded reads the last URL the WebView loaded, and most assertions rest on it. Tests drive the
 * screen through Utils helpers, taps on the home package, broadcasts and back presses, then check
 * URLs, window flags, started intents, results and the backend's data.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.wipro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import app.config.AppConfig;
import app.net.ApiClient;
import app.download.DownloadEngineTest;
import app.sync.SyncManager;
import app.sync.SyncManagerTest;
import backend.ApiEndpoints;
import backend.BackendServer;
import dhq__.core.AppState;
import testsupport.FreshProcess;
import testsupport.MicroAppPage;
import testsupport.PageScripts;
import testsupport.SignedIn;
import testsupport.TestBackend;

/**
 * The micro-app host opens web links and web apps for the signed-in user, installs and opens
 * packaged apps in the environment the user picks, shows the status app and the custom home
 * package, follows shortcuts and deep links, tells the page what the rest of the app broadcasts,
 * keeps protected apps out of screenshots and reports the time spent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class ActionButtonWebviewTest {
    /**
     * One backend for the whole class; a test that changes its data restores it itself, as the
     * password edit below does in finally.
     */
    static BackendServer server;
    Application app;
    String uid;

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
        // Sends Robolectric's captured log output to standard output, so the screen's logs appear
        // with the test results.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppConfig.debugEnabled = true;
        app = RuntimeEnvironment.getApplication();
        // uid is the test user's id on the backend, used later to look up the user record after
        // the time-spent report.
        uid = SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    @After
    public void finishQueuedTasks() throws InterruptedException {
        // Runs after every test, including failed ones, so page work a test queued is drained
        // before the next reset.
        MicroAppPage.finishQueuedTasks();
    }

    /** The screen as Android shows it, with the device reporting it on top of its task. */
    static ActivityController<ActionButtonWebview> open(Intent intent) {
        // ActivityManager will report a single running task topped by ActionButtonWebview, as on a
        // device where this screen is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ActionButtonWebview.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // setup drives create, start, postCreate, resume and visible before returning the
        // controller.
        return Robolectric.buildActivity(ActionButtonWebview.class, intent).setup();
    }

    static String loaded(ActionButtonWebview screen) {
        // String.valueOf turns a null last URL (nothing loaded) into "null", so startsWith and
        // contains checks fail with a readable message instead of throwing.
        return String.valueOf(((ShadowWebView) shadowOf((WebView) screen.webView.getView())).getLastLoadedUrl());
    }

    static HomePackageActivity home() {
        return Robolectric.buildActivity(HomePackageActivity.class).setup().get();
    }

    @Test
    public void webLinksAndWebAppsOpenForTheUserAndTheTimeSpentIsReported() throws Exception {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openWebPage(opener, "https://portal.example/terms");
        ActionButtonWebview link = open(shadowOf(opener).getNextStartedActivity()).get();
        String backend = ApiClient.backendUrl(app);
        assertTrue(loaded(link), loaded(link).startsWith(backend + "/terms?dm_uid="));

        // The app's server address points at this machine, where the page is served.
        ActivityController<ActionButtonWebview> privacy = open(MicroAppPage.tap(home(), "Privacy"));
        // A tap on Privacy in the home package also puts the channel name before dm_uid.
        assertTrue(loaded(privacy.get()), loaded(privacy.get()).startsWith(backend + "/privacy?chan_name=DRONA5_Team687&dm_uid="));
        // The "\\A" delimiter makes next() return the whole response body at once.
        try (Scanner page = new Scanner(new URL(loaded(privacy.get())).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("Drona Lite keeps your name"));
        }
        // Pausing and stopping the screen ends the visit whose time is then reported.
        privacy.pause().stop();
        // Polls the backend's access log until a TimeSpent entry for app "22", the Privacy app
        // here, arrives.
        assertTrue(SignedIn.waitFor(() -> timeSpentReportFor("22") != null));
        assertTrue(server.find("users", "uid", uid).has("time_spent_actionButton"));
    }

    @Test
    public void openInBrowserOpensTheAppsAddressOutsideTheApp() {
        ActionButtonWebview privacy = open(MicroAppPage.tap(home(), "Privacy")).get();
        View openInBrowser = privacy.findViewById(R.id.open_in_web_section);
        assertTrue(openInBrowser.isShown());
        openInBrowser.performClick();
        Intent browser = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser gets the portal address itself, not the backend-rewritten one the WebView
        // loaded.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://portal.example/privacy?chan_name=DRONA5_Team687&dm_uid="));
    }

    static JSONObject timeSpentReportFor(String appId) {
        // Reads happen under the server.data lock, the same lock the tests' own writes take,
        // because the backend can change the data while the test polls.
        synchronized (server.data) {
            JSONArray log = server.data.optJSONArray("access_log");
            for (int i = 0; i < log.length(); i++) {
                JSONObject entry = log.optJSONObject(i);
                // The first entry in log order with kind TimeSpent and data.ab_id equal to appId
                // wins; with no match the method returns null, which callers poll on.
                if (entry.optString("kind").equals("TimeSpent") && entry.optJSONObject("data").optString("ab_id").equals(appId)) {
                    return entry;
                }
            }
        }
        return null;
    }

    @Test
    public void aPackagedAppInstallsInThePickedEnvironmentReopensWithItsDeepLinkAndReinstallsWhenBroken() throws Exception {
        DownloadEngineTest.bindEngine(app);
        // Download events go to the main looper one by one: a batch that an earlier test left
        // undelivered would otherwise hold back this test's events.
        com.liulishuo.filedownloader.FileDownloader.setGlobalPost2UIInterval(0);
        ActionButtonWebview screen = open(MicroAppPage.tap(home(), "Expense Claims")).get();
        // Expense Claims offers production and beta as choices, but not development.
        assertEquals(View.VISIBLE, screen.llProdEnv.getVisibility());
        assertEquals(View.VISIBLE, screen.llBetaEnv.getVisibility());
        assertEquals(View.GONE, screen.llDevEnv.getVisibility());
        // FLAG_SECURE keeps this protected app's window out of screenshots.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // Picking beta downloads, extracts and loads the beta package.
        screen.llBetaEnv.performClick();
        DownloadEngineTest.waitFor(() -> loaded(screen).contains("/index.html"));
        assertTrue(loaded(screen), loaded(screen).contains("/index.html"));
        String index = loaded(screen).substring("file:///".length(), loaded(screen).indexOf('?'));
        assertTrue(index, index.endsWith("/dhq/ZIPS/cat21_2_beta/index.html"));
        assertTrue(new String(Files.readAllBytes(new File(index).toPath()), StandardCharsets.UTF_8).contains("Expense Claims beta"));
        // The beta zip is removed once it has been extracted.
        assertFalse(new File(app.getFilesDir(), "dhq/ZIPS/cat21_beta.zip").exists());

        // The running app reopened in its environment with data for the page: no new download.
        Intent again = new Intent(app, ActionButtonWebview.class).putExtra("catId", "21").putExtra("isLocalView", true)
                .putExtra("actionbuttonscreentype", 4).putExtra("envOfAlreadyRunningMicroApp", "_beta").putExtra("deepLinkingData", "claim=77");
        // envOfAlreadyRunningMicroApp "_beta" points the screen back at the extracted beta folder,
        // so the same index.html loads without a download.
        ActionButtonWebview reopened = open(again).get();
        assertTrue(loaded(reopened), loaded(reopened).contains("/dhq/ZIPS/cat21_2_beta/index.html"));
        reopened.onBackPressed();
        reopened.onBackPressed();
        // After two back presses the screen closes with RESULT_OK and hands back "claim=77" under
        // deepLinkingDataForCallBack.
        assertEquals(Activity.RESULT_OK, shadowOf(reopened).getResultCode());
        assertEquals("claim=77", shadowOf(reopened).getResultIntent().getStringExtra("deepLinkingDataForCallBack"));

        // The production package arrives damaged (and its configuration has no checksum to catch it).
        JSONObject file = server.data.getJSONObject("files").getJSONObject("expense-app-1.zip");
        // The backend is shared by the class, so finally restores the package's password even when
        // an assertion fails.
        try {
            synchronized (server.data) {
                // Changes the password the backend holds for the production zip, which the test
                // expects to break the install.
                file.put("password", "NOT-THE-APP-KEY");
            }
            AppState.getInstance().getMetaVO().getActionarray().get(0).getProdDetailsVO().setPackage_checksum("");
            ActionButtonWebview prod = open(MicroAppPage.tap(home(), "Expense Claims")).get();
            prod.llProdEnv.performClick();
            // The failed install shows the reinstall button instead of loading a page.
            DownloadEngineTest.waitFor(() -> prod.reinstallButton.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, prod.reinstallButton.getVisibility());
            assertFalse(loaded(prod).contains("/index.html"));
            // The production zip cat21.zip is kept after the failed attempt.
            assertTrue(new File(app.getFilesDir(), "dhq/ZIPS/cat21.zip").exists());

            synchronized (server.data) {
                file.put("password", "PACKAGE_DECRYPTION_KEY");
            }
            // With the password restored, reinstall extracts and loads the production package into
            // cat21_1.
            prod.reinstallButton.performClick();
            DownloadEngineTest.waitFor(() -> loaded(prod).contains("/index.html"));
            assertTrue(loaded(prod), loaded(prod).contains("/dhq/ZIPS/cat21_1/index.html"));
        } finally {
            synchronized (server.data) {
                file.put("password", "PACKAGE_DECRYPTION_KEY");
            }
        }
    }

    @Test
    public void aPackagedAppsDocumentPullWaitsForItsEnvironmentAndItsLoadedPage() throws Exception {
        DownloadEngineTest.bindEngine(app);
        com.liulishuo.filedownloader.FileDownloader.setGlobalPost2UIInterval(0);
        // Privacy is opened, and once SyncManager reports no replication running it is closed and
        // destroyed, so Expense Claims opens with no replication under way.
        ActivityController<ActionButtonWebview> privacy = open(MicroAppPage.tap(home(), "Privacy"));
        assertTrue(SignedIn.waitFor(() -> !SyncManager.getInstance(app).isReplicationRunning()));
        privacy.get().onBackPressed();
        privacy.pause().stop().destroy();
        // Puts a record with env "beta" on the remote store, for the beta environment's pull to
        // find.
        SyncManagerTest.remote("PUT", "/beta-claim", SyncManagerTest.doc(21, "record", 1, "Beta claim").put("env", "beta"));
        ActionButtonWebview screen = open(MicroAppPage.tap(home(), "Expense Claims")).get();
        // Opening Expense Claims makes 21 the current plugin before any environment is picked.
        assertEquals("21", SyncManager.getInstance(app).currentPluginId);
        // Clears the recorded scripts so the awaits below only see what follows the environment
        // pick.
        PageScripts.scripts.clear();

        screen.llBetaEnv.performClick();
        String changed = PageScripts.await("cordova.fireDocumentEvent('dronahq.sync.microappdbchanged'");
        assertNotNull(changed);
        // The microappdbchanged event carries the beta record pulled for the picked environment.
        assertTrue(changed, changed.contains("Beta claim"));
        // The page had loaded first: its cordova object, with deviceready, came before the event.
        List<String> own = ((PageScripts) Shadow.extract(screen.webView.getView())).own;
        // own is the list of scripts this WebView ran, in order; deviceready must appear somewhere
        // before the changed event.
        assertTrue(own.toString(), own.subList(0, own.indexOf(changed)).stream()
                .anyMatch(script -> script.contains("cordova.fireDocumentEvent('deviceready')")));
        // The pull then ends with the sync complete event.
        assertNotNull(PageScripts.await("cordova.fireDocumentEvent('dronahq.sync.complete')"));
    }

    @Test
    public void theStatusAppAndTheCustomHomePackageOpenFromTheAppsAssets() throws Exception {
        // The status app is enabled in the stored application config before the notification asks
        // to open it.
        AppState.getInstance().getMetaVO().getApplicationVO().setShowStatusApp(true);
        Bundle notification = new Bundle();
        notification.putBoolean("notificationPage", true);
        notification.putString("redirectTo", "openStatusApp");
        notification.putString("hidden_payload", "{\"request\":\"77\"}");
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // The bundle reads as a notification redirecting to the status app; hidden_payload must
        // reach the screen as its deep-link data.
        Utils.openActionButtonWebview(opener, notification, true);
        ActionButtonWebview status = open(shadowOf(opener).getNextStartedActivity()).get();
        assertTrue(loaded(status), loaded(status).startsWith("file:///android_asset/workflowstatusapp/index.html"));
        assertEquals("{\"request\":\"77\"}", status.getDeepLinkingData());
        // The loaded page is a real asset packaged with the app.
        assertNotNull(app.getAssets().open("workflowstatusapp/index.html"));

        // A channel whose home is a web package: the home screen loader opens it with screen type 6.
        String deviceId = AppState.getInstance().getDeviceId(app);
        JSONObject reply;
        // Calls the backend's auth endpoint directly, under the data lock, to sign the test user
        // in to channel DRONA7_Partners.
        synchronized (server.data) {
            reply = new ApiEndpoints(server).userAuth(new JSONObject().put("user_email", "asha@drona.example")
                    .put("channel_name", "DRONA7_Partners").put("password", "asha-pass-1"), deviceId);
        }
        // Stores that reply as the session, so the home that follows belongs to the Partners
        // channel.
        PasswordActivity.storeSession(app, reply);
        Intent homeIntent = new Intent(app, ActionButtonWebview.class);
        // Homescreen category extras with screen type 6, as the home loader sets them.
        Utils.putCategoryExtrasById(homeIntent, "homescreen", 6, true);
        ActionButtonWebview home = open(homeIntent).get();
        assertTrue(SignedIn.waitFor(() -> loaded(home).contains("/dhq/ZIPS/cat51_0.0/index.html")));
        // The web home package is extracted to cat51_0.0 on disk.
        assertTrue(new File(app.getFilesDir(), "dhq/ZIPS/cat51_0.0/index.html").exists());
        // Its loaded page pulls the channel's documents.
        assertNotNull(PageScripts.await("cordova.fireDocumentEvent('dronahq.sync.complete')"));
    }

    @Test
    public void whatTheAppBroadcastsReachesThePageOnceAsEvents() throws Exception {
        MicroAppPage page = MicroAppPage.open("Privacy");
        // A pause and resume come first; the single profileupdate counted below shows that
        // broadcasts still arrive once after the screen resumes.
        page.controller.pause().resume();
        // With a null bundle, the event reaches the page with an empty string argument.
        Utils.broadcastAction("profileImageUpdate", app, null);
        Bundle changed = new Bundle();
        changed.putString("changed_data", "{\"_id\":\"claim-77\"}");
        // changed_data becomes the argument of the channeldbchanged event, unchanged.
        Utils.broadcastAction("channeldocumentupdated", app, changed);
        assertNotNull(PageScripts.await("cordova.fireDocumentEvent('dronahq.sync.channeldbchanged',{\"_id\":\"claim-77\"});"));
        List<String> own = ((PageScripts) Shadow.extract(page.screen.webView.getView())).own;
        // Exactly one profileupdate script ran.
        assertEquals(1, Collections.frequency(own, "cordova.fireDocumentEvent('dronahq.app.profileupdate','');"));

        // This broadcast closes the screen.
        Utils.broadcastAction("finish_all_activities_close_app", app, null);
        assertTrue(SignedIn.waitFor(() -> page.screen.isFinishing()));
    }

    @Test
    public void aShortcutOpensItsAppForASignedInUser() throws Exception {
        ActivityController<ActionButtonWebview> controller = open(MicroAppPage.tap(home(), "Privacy"));
        // Delivers a shortcut to the already running screen through onNewIntent.
        controller.newIntent(new Intent(app, ActionButtonWebview.class).putExtra("shortcut_click", true).putExtra("shortcut_app_id", "21"));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActionButtonWebview.class.getName(), next.getComponent().getClassName());
        // For a signed-in user the screen starts a new ActionButtonWebview for app 21 as a local
        // view.
        assertEquals("21", next.getStringExtra("catId"));
        assertTrue(next.getBooleanExtra("isLocalView", false));
    }
}
