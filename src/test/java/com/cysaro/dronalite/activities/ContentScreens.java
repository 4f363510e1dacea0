package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import app.net.ApiClient;
import dhq__.core.AppState;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;

/**
 * The media viewers' tests begin where the feed leaves off: Asha signed in on channel 5
 * with its configuration from the backend, a category page fetched as ListActivity fetches it,
 * and one of its items opened the way the feed opens it (Utils.openContent, then the content
 * screen VideoScreenActivity for every type but video).
 */
final class ContentScreens {
    private ContentScreens() {
    }

    /** A screen of the app with Asha's session and channel 5's configuration, as after sign-in. */
    static Activity signIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppSessionTracker.initialize(host);
        String deviceId = AppState.getInstance().getDeviceId(host);
        DownloadDatabase.getInstance().updateColumn(deviceId, "101", "user_id_table", "user_id", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "asha-access-token-5", "user_id_table", "token", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "5", "user_id_table", "channel_id", "device_id");
        AppState.getInstance().setUserId("101");
        JSONArray meta = offMain(() -> Utils.fetchAppMeta(Utils.getUidJson(host).toString(), host, "101"));
        MetaVO metaVO = new MetaVO();
        metaVO.getUserVO().setName("Asha Rao");
        metaVO.getUserVO().setEmailID("asha@drona.example");
        metaVO.setApplicationVO(Utils.parseAppMeta(meta.getJSONObject(0), host, metaVO));
        AppState.getInstance().setMetaVO(metaVO);
        DownloadDatabase.getInstance().saveMetaVO(metaVO);
        return host;
    }

    /** The item cid of a category's first feed page, read into the feed list as ListActivity reads it. */
    static DataVO fromFeed(Activity host, String categoryId, String cid) throws Exception {
        JSONObject data = new JSONObject().put("cat_id", categoryId).put("uid", "101").put("channel_id", "5")
                .put("start_index", "0").put("expected_size", "10").put("filter_type", "").put("search_text", "");
        ApiClient client = new ApiClient(host);
        String request = new JSONObject().put("type", "shortContentJson").put("data", data).toString();
        String reply = offMain(() -> client.post(request, "GetCategoryContent.aspx", 276));
        JSONObject page = new JSONObject(reply);
        client.parseContentArray(AppState.getInstance().getContentVO().getMap(), page.getJSONArray("module_content"), host,
                true, true, false, categoryId, page.optString("total_result_count"));
        DataVO item = Utils.getDataByCid(cid, false);
        assertNotNull("feed item " + cid, item);
        return item;
    }

    /** Opens the item from the feed and returns the viewer it leads to, created and resumed. */
    static <T extends Activity> ActivityController<T> open(Activity host, DataVO item, int position, Class<T> viewer) {
        Utils.openContent(null, item, position, host, false);
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(VideoScreenActivity.class.getName())) {
            VideoScreenActivity screen = Robolectric.buildActivity(VideoScreenActivity.class, next).create().get();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(viewer.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(viewer, next).setup();
    }

    /** The screen Android reports on top of the app's task (ActivityManager.getRunningTasks). */
    static void onTop(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** A request of the app's, sent from a background thread as the app sends it (the reply is delivered on the main looper). */
    static <T> T offMain(Callable<T> request) throws Exception {
        FutureTask<T> task = new FutureTask<>(request);
        new Thread(task).start();
        assertTrue("no reply", await(task::isDone));
        return task.get();
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most ten seconds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
