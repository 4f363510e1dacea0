/*
 * Runs the DronaHQ plug-in's actions from a micro-app page opened for a signed-in test user. The
 * tests check the answers, the effects on the test backend and the local download database, and
 * the notifications that get posted. page.call sends an action name, a JSON argument array and a
 * callback id, and returns the script the plug-in answers with. Each test starts with
 * FreshProcess.reset, a sign-in whose uid later checks compare against, and a newly opened Privacy
 * page. After each test, tasks the page queued are finished so none of them run into the next
 * test.
 */
package com.cysaro.cordova.dronahq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;

import org.apache.cordova.localnotification.notification.ClickActivity;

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
import org.robolectric.annotation.Config;

import app.net.ApiClient;
import backend.BackendServer;
import dhq__.data.DownloadDatabase;
import testsupport.FreshProcess;
import testsupport.MicroAppPage;
import testsupport.PageScripts;
import testsupport.SignedIn;
import testsupport.TestBackend;

/**
 * A micro-app's page calls the app's plug-in through cordova.exec; each action runs its code
 * and the answer comes back to the page as cordova.nativeCallback of its call. A local
 * notification the page asks for shows on the app's channel, a tap opens the micro-app, and
 * clearing it reaches the clear receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class DronaHQTest {
    static BackendServer server;

    MicroAppPage page;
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
    public void openPage() throws Exception {
        FreshProcess.reset();
        uid = SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        page = MicroAppPage.open("Privacy");
    }

    @After
    public void finishQueuedTasks() throws InterruptedException {
        MicroAppPage.finishQueuedTasks();
    }

    @Test
    public void likeAndBookmarkFromThePageAreSentStoredAndAnswered() throws Exception {
        String answer = page.call("setLike", "[\"1002\",\"1\"]", "like1");
        assertNotNull(answer);
        // A successful answer has the form cordova.nativeCallback(id,true,...), so ",true," marks
        // success whatever the payload.
        assertTrue(answer, answer.contains(",true,"));
        boolean recorded = false;
        JSONArray likes = server.data.getJSONArray("likes");
        // Scans the server's likes for one entry with both this content id and the signed-in uid;
        // |= keeps any earlier match.
        for (int i = 0; i < likes.length(); i++) {
            JSONObject like = likes.getJSONObject(i);
            recorded |= like.optString("cid").equals("1002") && like.optString("uid").equals(uid);
        }
        assertTrue(recorded);
        assertTrue(DownloadDatabase.getInstance().isLiked("1002"));

        assertTrue(page.call("setBookmark", "[\"1001\",\"1\"]", "mark1").contains(",true,"));
        assertTrue(DownloadDatabase.getInstance().isBookmarked("1001"));
    }

    @Test
    public void theUserProfileAndSyncProgressReachThePage() throws Exception {
        // Strips the nativeCallback wrapper, which leaves only the JSON profile.
        JSONObject profile = new JSONObject(page.call("getUserProfile", "[]", "me1")
                .replaceFirst("^cordova\\.nativeCallback\\(\"me1\",true,", "").replaceFirst("\\);$", ""));
        assertEquals(uid, profile.getString("uid"));
        assertEquals("Asha Rao", profile.getString("name"));
        assertEquals("5", profile.getString("channel_id"));
        // The nonce is checked only for its length of ten characters.
        assertEquals(10, profile.getString("nonce").length());

        // A new DronaHQ instance still reaches the open page, and the count goes out as the string
        // "3".
        new DronaHQ().sendSyncEvent("download", "complete", "3");
        String event = PageScripts.await("cordova.fireDocumentEvent(\"dronahq.sync.download\"");
        assertNotNull(event);
        assertTrue(event, event.contains("\"count\":\"3\""));
    }

    @Test
    public void unknownActionAndUnpairedPrinterAnswerWithErrors() throws Exception {
        assertEquals("cordova.nativeCallback(\"x1\",false,\"Invalid action noSuchAction\");", page.call("noSuchAction", "[]", "x1"));
        assertEquals("cordova.nativeCallback(\"p1\",false,\"No device to unpair\");", page.call("unPairThermalPrinter", "[]", "p1"));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, setLike fails with -1 instead of a message.
        assertEquals("cordova.nativeCallback(\"c1\",false,-1);", page.call("setLike", "[\"1002\",\"1\"]", "c1"));
    }

    @Test
    public void aLocalNotificationShowsOnTheAppChannelOpensTheAppOnATapAndClears() throws Exception {
        // The success answer carries the notification id as a string.
        assertEquals("cordova.nativeCallback(\"n1\",true,\"42\");",
                page.call("showLocalNotification", "[{\"id\":42,\"title\":\"Claim approved\",\"text\":\"Your claim was paid\"}]", "n1"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(42);
        assertNotNull(shown);
        assertEquals("112", shown.getChannelId());
        assertEquals("Claim approved", shown.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent shows where a tap leads without sending the PendingIntent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActionButtonWebview.class.getName(), tap.getComponent().getClassName());
        ActionButtonWebview reopened = Robolectric.buildActivity(ActionButtonWebview.class, tap).setup().get();
        assertEquals("22", reopened.categoryId);
        String loaded = shadowOf((WebView) reopened.webView.getView()).getLastLoadedUrl();
        // The reopened screen loads the privacy page on the configured backend, with the channel
        // name and user id in the query.
        assertTrue(loaded, loaded.startsWith(ApiClient.backendUrl(RuntimeEnvironment.getApplication()) + "/privacy?chan_name=DRONA5_Team687&dm_uid="));

        // The plug-in's click screen, started with the notification's options, opens the same app.
        Robolectric.buildActivity(ClickActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClickActivity.class)
                .putExtra("NOTIFICATION_OPTIONS", "{\"id\":42,\"title\":\"Claim approved\"}")).setup();
        Intent launched = null;
        // Drains every started activity and keeps the last one.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            launched = next;
        }
        assertEquals(ActionButtonWebview.class.getName(), launched.getComponent().getClassName());
        assertEquals("22", launched.getStringExtra("catId"));

        // Sending the delete intent and idling the main looper lets the clear receiver run; after
        // that the notification is gone.
        shown.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(42));

        // A notification of an app that is no longer on the channel opens the app's start screen.
        Utils.registrationIdCache = "cat99";
        page.call("showLocalNotification", "[{\"id\":43,\"title\":\"Old app\"}]", "n2");
        Intent start = shadowOf(shadowOf(manager).getNotification(43).contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivityNew.class.getName(), start.getComponent().getClassName());
        // Its click screen, should it still be started, closes without opening anything.
        Robolectric.buildActivity(ClickActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClickActivity.class)
                .putExtra("NOTIFICATION_OPTIONS", "{\"id\":43}")).setup();
        // The click screen started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
