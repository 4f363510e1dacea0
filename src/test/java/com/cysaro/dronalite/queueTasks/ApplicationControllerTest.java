/*
 * Checks the application class the manifest installs. When a signed-in user's only screen pauses
 * and stops, isAppInBackground must be set in pause_resume_info_Pref. When that screen restarts
 * and resumes, exactly one entry of the unique work net_conn_job_tag must exist and still be
 * unfinished. The backend starts once per class, and each test begins from a reset process.
 */
package com.cysaro.dronalite.queueTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
/** The manifest's application schedules its work on the way to the foreground and records the pause on the way out. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshStart() {
        // Each test starts without state left by a previous one.
        FreshProcess.reset();
    }

    @Test
    public void theNetworkWorkIsScheduledOnceAndASignedInUsersPauseIsRecorded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application named in the manifest, so this confirms which class
        // receives the lifecycle hooks.
        assertTrue(app instanceof ApplicationController);
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and stopping the only activity is the app's move to the background.
        screen.pause().stop();
        assertTrue(app.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE).getBoolean("isAppInBackground", false));

        // Restarting and resuming the same activity brings the app back to the foreground, where
        // the work is scheduled.
        screen.restart().resume();
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("net_conn_job_tag").get();
        assertEquals(1, work.size());
        // Unfinished means enqueued, running or blocked; a succeeded, failed or cancelled entry
        // would fail here.
        assertFalse(work.get(0).getState().isFinished());
    }
}
