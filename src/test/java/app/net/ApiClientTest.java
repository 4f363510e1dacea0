package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cysaro.dronalite.Utils.Utils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import backend.BackendServer;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import testsupport.FreshProcess;
import testsupport.ReceivedRequests;
import testsupport.SignedIn;
import testsupport.TestBackend;

/**
 * ApiClient.post against the backend replacement: the reply text or the markers its callers test
 * ("offline", "timedout", "wrongsettings", "activitydestroyed"), and the token refresh an expired session ("resp" 3) starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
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
    public void freshApp() {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A signed-in post gets the server's JSON; a stale token gets resp 3 and a new token; a page
     * that is not JSON is wrongsettings; a reply to a screen that closed meanwhile is activitydestroyed.
     */
    @Test
    public void theServersAnswersReachTheCaller() throws Exception {
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        String deviceId = AppState.getInstance().getDeviceId(app);
        ApiClient client = new ApiClient(app);
        String body = Utils.getUidJson(app).toString();
        assertTrue(new JSONObject(post(() -> client.post(body, "GetAppMeta.aspx", 276), 20)).has("app_meta"));

        DownloadDatabase.getInstance().updateColumn(deviceId, "stale-token", "user_id_table", "token", "device_id");
        assertEquals("3", new JSONObject(post(() -> client.post(body, "GetAppMeta.aspx", 276), 20)).getString("resp"));
        assertTrue("token refreshed", SignedIn.waitFor(() -> !"stale-token".equals(DownloadDatabase.getInstance().getToken(deviceId))));
        assertTrue(new JSONObject(post(() -> client.post(body, "GetAppMeta.aspx", 276), 20)).has("app_meta"));

        assertEquals("wrongsettings", post(() -> client.post(body, "NoSuchPage.aspx", 276), 20));

        Activity closed = Robolectric.buildActivity(Activity.class).setup().get();
        closed.finish();
        assertEquals("activitydestroyed", post(() -> new ApiClient(closed).post(body, "GetAppMeta.aspx", 276), 20));
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        ReceivedRequests received = new ReceivedRequests(server);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("offline", new ApiClient(app).post("{}", "ContentInbox.aspx", 276));
        assertTrue(received.matching("ContentInbox").isEmpty());
    }

    /**
     * A server that takes the connection but never answers, and one that refuses it, are both
     * timedout. Volley's policy in Utils.executeRequest (6 s, two retries, backoff 1) has no
     * setting, so the first case waits its 6 + 12 + 24 s.
     */
    @Test
    public void anUnansweredOrRefusedRequestIsTimedout() throws Exception {
        String backendUrl = System.getProperty("backend.url");
        // Never accept()ed: the system completes the connection, and no reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("backend.url", "http://127.0.0.1:" + silent.getLocalPort());
            assertEquals("timedout", post(() -> new ApiClient(app).post("{}", "ContentInbox.aspx", 276), 65));
            int closedPort;
            try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                closedPort = closed.getLocalPort();
            }
            System.setProperty("backend.url", "http://127.0.0.1:" + closedPort);
            assertEquals("timedout", post(() -> new ApiClient(app).post("{}", "ContentInbox.aspx", 276), 20));
        } finally {
            if (backendUrl == null) {
                System.clearProperty("backend.url");
            } else {
                System.setProperty("backend.url", backendUrl);
            }
        }
    }

    /** Runs the blocking post off the main thread, as the app does, and the main looper (where Volley delivers) until it returns. */
    static String post(Callable<String> request, int seconds) throws Exception {
        FutureTask<String> task = new FutureTask<>(request);
        new Thread(task).start();
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("no reply within " + seconds + " s", task.isDone());
        return task.get();
    }
}
