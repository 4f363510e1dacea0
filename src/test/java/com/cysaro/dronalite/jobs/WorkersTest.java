/*
 * Runs the two WorkManager workers against a local test backend and checks which requests reach
 * it. The backend starts once per class; each test resets process state, initializes the session
 * tracker and gets a new request collector. The run helper calls a worker's doWork on its own
 * thread while pumping the Robolectric main looper, so work the worker posts to the main thread
 * can finish. Tests queue a request carrying a marker, sign in or go offline, run a worker and
 * then look for the marker among received requests.
 */
package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.ChineseRomsPush.NotificationWorker;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.ApplicationController;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import dhq__.data.AppSessionTracker;
import testsupport.FreshProcess;
import testsupport.ReceivedRequests;
import testsupport.SignedIn;
import testsupport.TestBackend;

/**
 * The network worker ApplicationController schedules sends the requests queued offline; the
 * notification worker (push for phones that stop push messages) asks for the user's content.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    /**
     * Shared by every test in the class; started before the first and stopped after the last.
     */
    static BackendServer server;
    /**
     * Replaced before each test; tests search it by substring through matching, and its all field
     * is printed in failure messages.
     */
    ReceivedRequests received;
    Context context;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        received = new ReceivedRequests(server);
        context = RuntimeEnvironment.getApplication();
        // The reset comes before initialize, so the session tracker is set up on the cleared state
        // rather than on what an earlier test left.
        FreshProcess.reset();
        AppSessionTracker.initialize(context);
    }

    /** Runs the worker as WorkManager does, off the main thread, for at most 20 seconds. */
    public static ListenableWorker.Result run(Class<? extends Worker> type, Context context) throws Exception {
        // Minimal parameters: a random id, empty input, no tags, zero counters and null for every
        // remaining slot, so a worker that reads one of those null slots fails here.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
        // getConstructor only finds a public (Context, WorkerParameters) constructor; a worker
        // type without one throws NoSuchMethodException.
        Worker worker = type.getConstructor(Context.class, WorkerParameters.class).newInstance(context, params);
        FutureTask<ListenableWorker.Result> task = new FutureTask<>(worker::doWork);
        // doWork runs off the main thread, as under WorkManager, which leaves this thread free to
        // keep the main looper turning while it waits.
        new Thread(task).start();
        long end = System.currentTimeMillis() + 20000;
        // Every 20 ms the main looper runs whatever the worker posted to it, until the task is
        // done or 20 000 ms have passed.
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the deadline passed with the worker unfinished, get waits one more second and then
        // throws TimeoutException, which fails the test.
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void scheduledNetworkWorkerSendsTheQueuedRequests() throws Exception {
        ((ApplicationController) context).onAppForeground();
        // Going to the foreground is expected to enqueue unique work under this name; the lookup
        // waits up to 10 seconds.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("net_conn_job_tag").get(10, TimeUnit.SECONDS);
        assertEquals(1, work.size());
        // WorkManager tags each request with its worker's class name, so the tag shows which
        // worker the unique work runs.
        assertTrue(work.get(0).getTags().contains(NetworkConnectivityWorker.class.getName()));

        // Queued before sign-in, so the entry is already waiting when the worker runs with a
        // session.
        Utils.addPendingAccess("{\"type\":\"contentClicked\",\"data\":{\"cid\":\"1003\",\"queued\":\"w-1\"}}", "ContentAccessed.aspx", context);
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        // A success result alone does not show the send; waitFor keeps checking until a request
        // carrying the marker has arrived.
        assertEquals(ListenableWorker.Result.success(), run(NetworkConnectivityWorker.class, context));
        assertTrue(SignedIn.waitFor(() -> !received.matching("\"queued\":\"w-1\"").isEmpty()));
    }

    @Test
    public void notificationWorkerAsksForTheUsersContent() throws Exception {
        String uid = SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        assertEquals(ListenableWorker.Result.success(), run(NotificationWorker.class, context));
        // On failure the message lists every request received, which shows what the worker sent
        // instead.
        assertTrue(received.all.toString(), SignedIn.waitFor(() -> !received.matching("\"uid\":\"" + uid + "\"").isEmpty()));
        // The first request carrying the uid must be a POST to GetContent.aspx.
        assertTrue(received.matching("\"uid\":\"" + uid + "\"").get(0).startsWith("POST /interface/v3/GetContent.aspx"));
    }

    /** Without a session or a network the workers send nothing; offline the push check is retried. */
    @Test
    public void noSessionOrNetworkSendsNothing() throws Exception {
        // Queued with no session; the marker must reach the server in neither phase below.
        Utils.addPendingAccess("{\"queued\":\"w-2\"}", "ContentAccessed.aspx", context);
        assertEquals(ListenableWorker.Result.success(), run(NetworkConnectivityWorker.class, context));
        // Without a session both workers still report success.
        assertEquals(ListenableWorker.Result.success(), run(NotificationWorker.class, context));
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        // A null active network makes the device offline for the runs that follow.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ListenableWorker.Result.success(), run(NetworkConnectivityWorker.class, context));
        // Offline, only the notification worker asks WorkManager to retry; the network worker
        // still returns success.
        assertEquals(ListenableWorker.Result.retry(), run(NotificationWorker.class, context));
        // Gives any late send 300 ms to arrive before the check that nothing carried the marker.
        Thread.sleep(300);
        assertTrue(received.all.toString(), received.matching("w-2").isEmpty());
    }
}
