/*
 * Runs the offline sync worker twice and reads the content list that AppState holds for the
 * screens. The first run has no stored user id, token or channel: it must succeed and leave that
 * list empty. Those three columns are then written into the device's row of user_id_table, and the
 * second run must bring in content ids 1003 and 1006. runWorker pumps the main looper while doWork
 * runs on another thread.
 */
package com.cysaro.dronalite.offlinesync;

import static org.junit.Assert.assertEquals;
import testsupport.FreshProcess;
import testsupport.TestBackend;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.vo.DataVO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import backend.BackendServer;
import dhq__.core.AppState;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;

/**
 * The offline sync worker brings the signed-in user's inbox from the server into the content
 * the screens show; without a session it asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncWorkerTest {
    /**
     * Shared by the class's test; started before it and stopped after it.
     */
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Unlike a deadline-bound runner, this one has no time limit: the loop lasts as long as doWork
     * does.
     */
    static ListenableWorker.Result runWorker(Context context) throws Exception {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
        final OfflineSyncWorker worker = new OfflineSyncWorker(context, params);
        FutureTask<ListenableWorker.Result> task = new FutureTask<>(worker::doWork);
        new Thread(task).start();
        // While the worker runs, idle executes anything it posted to the main thread; the loop
        // checks again every 20 ms.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return task.get();
    }

    /**
     * Reads the ids from the in-memory content in map order, not from the database, so it shows
     * what the screens would see.
     */
    static List<String> cids() {
        List<String> cids = new ArrayList<>();
        for (DataVO vo : AppState.getInstance().getContentVO().getMap()) {
            cids.add(vo.getCid());
        }
        return cids;
    }

    @Test
    public void signedInUserGetsTheInboxIntoTheContent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FreshProcess.reset();
        AppSessionTracker.initialize(context);
        // The device id is the key of the row that the credentials are written to below.
        String deviceId = AppState.getInstance().getDeviceId(context);
        assertEquals(ListenableWorker.Result.success(), runWorker(context));
        // With no credentials stored, the worker succeeds but adds no content.
        assertTrue(cids().isEmpty());

        // Each call writes one column of the user_id_table row whose device_id matches; user id,
        // token and channel are all set before the second run.
        DownloadDatabase.getInstance().updateColumn(deviceId, "101", "user_id_table", "user_id", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "asha-access-token-5", "user_id_table", "token", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "5", "user_id_table", "channel_id", "device_id");
        assertEquals(ListenableWorker.Result.success(), runWorker(context));
        // On failure the message prints the ids that were actually loaded.
        assertTrue(cids().toString(), cids().contains("1003") && cids().contains("1006"));
    }
}
