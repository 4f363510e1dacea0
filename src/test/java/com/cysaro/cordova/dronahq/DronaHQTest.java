package com.cysaro.cordova.dronahq;

import static org.junit.Assert.assertEquals;
import testsupport.TestBackend;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.BackendServer;
import dhq__.core.AppState;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;

/**
 * J18: a page's cordova.exec reaches the plug-in through the plug-in manager, each action runs
 * its code, and the answer comes back to the page as cordova.nativeCallback of its call.
 */
@RunWith(RobolectricTestRunner.class)
public class DronaHQTest {
    static BackendServer server;

    Activity activity;
    final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    PluginManager plugins;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        AppSessionTracker.initialize(activity);
        String deviceId = AppState.getInstance().getDeviceId(activity);
        DownloadDatabase.getInstance().updateColumn(deviceId, "101", "user_id_table", "user_id", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "asha-access-token-5", "user_id_table", "token", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "5", "user_id_table", "channel_id", "device_id");
        CordovaWebView page = new CordovaWebView() {
            public void loadUrl(String url) {
                scripts.add(url);
            }

            public void sendJavascript(String script) {
                scripts.add(script);
            }
        };
        plugins = new PluginManager(host(activity), page,
                Collections.singletonList(new PluginEntry("DronaHQ", DronaHQ.class.getName(), false)), new CordovaPreferences());
    }

    String answerTo(String callbackId) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (scripts) {
                for (String script : scripts) {
                    if (script.startsWith("cordova.nativeCallback(\"" + callbackId + "\"")) {
                        return script;
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void likeFromThePageIsSentAndAnswered() throws Exception {
        plugins.exec("DronaHQ", "setLike", "[\"1002\",\"1\"]", "like1");
        String answer = answerTo("like1");
        assertNotNull(answer);
        assertTrue(answer, answer.contains(",true,"));
        boolean recorded = false;
        JSONArray likes = server.data.getJSONArray("likes");
        for (int i = 0; i < likes.length(); i++) {
            JSONObject like = likes.getJSONObject(i);
            recorded |= like.optString("cid").equals("1002") && like.optString("uid").equals("101");
        }
        assertTrue(recorded);
    }

    @Test
    public void unknownActionAndUnpairedPrinterAnswerWithErrors() throws Exception {
        plugins.exec("DronaHQ", "noSuchAction", "[]", "x1");
        assertEquals("cordova.nativeCallback(\"x1\",false,\"Invalid action noSuchAction\");", answerTo("x1"));
        plugins.exec("DronaHQ", "unPairThermalPrinter", "[]", "p1");
        assertEquals("cordova.nativeCallback(\"p1\",false,\"No device to unpair\");", answerTo("p1"));
    }

    @Test
    public void localNotificationIsShownUnderItsId() throws Exception {
        plugins.exec("DronaHQ", "showLocalNotification", "[{\"id\":42,\"title\":\"Claim approved\",\"text\":\"Your claim was paid\"}]", "n1");
        assertEquals("cordova.nativeCallback(\"n1\",true,\"42\");", answerTo("n1"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(42));
    }

    static CordovaInterface host(final Activity activity) {
        final ExecutorService pool = Executors.newCachedThreadPool();
        return new CordovaInterface() {
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
                activity.startActivityForResult(intent, requestCode);
            }

            public void setActivityResultCallback(CordovaPlugin plugin) {
            }

            public Activity getActivity() {
                return activity;
            }

            public Context getContext() {
                return activity;
            }

            public Object onMessage(String id, Object data) {
                return null;
            }

            public ExecutorService getThreadPool() {
                return pool;
            }

            public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
            }

            public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public void showStatusBar() {
            }

            public void hideStatusBar() {
            }

            public void setStatusBarGradient(GradientDrawable gradient) {
            }

            public void resetStatusBarColor() {
            }
        };
    }
}
