/*
 * One TestBackend server serves every test of the class, and each test starts from
 * FreshProcess.reset. bindEngine gives Robolectric a binder for both engine service classes, so
 * the app's bindService reaches a real service in this process. waitFor pumps the main looper
 * while the engine's threads work. Recorder keeps the callback calls in order as strings, so a
 * test can compare whole sequences. The tests cover a plain download and its repeat, a 1 MB file
 * split into two ranges, and a redirect chain that fails.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import testsupport.FreshProcess;
import testsupport.TestBackend;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.cysaro.dronalite.vo.DataVO;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.callback.DownloadCallback;
import app.config.AppConfig;
import backend.BackendServer;
import com.sun.net.httpserver.HttpHandler;
import dhq__.data.DownloadDatabase;

/**
 * A file queued through VideoDownloadManager is fetched by the served download engine,
 * through the app's own connection layer, from the backend replacement; its progress and end
 * reach the callback and the download table.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * Static, so the files and contexts that tests add to it stay for the rest of the class.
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

    @Before
    public void freshProcess() {
        // Runs before every test, while the server started above stays up across all of them.
        FreshProcess.reset();
    }

    /** The engine's service, bound as Android would bind it. */
    public static void bindEngine(Application app) {
        // The device has room for the file.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        // Each service class gets its own binder, so a bind to either one reaches a live service.
        for (Class<? extends FileDownloadService> type : new Class[]{FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class}) {
            FileDownloadService service = Robolectric.setupService(type);
            IBinder binder = service.onBind(new Intent(app, type));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
        }
        // The service's messages reach the app's tasks: in one process (as here) a new service
        // would take them for itself.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * Polls for up to 20 seconds. Each pass runs 20 ms of main looper time, where the callbacks
     * are posted, then sleeps 20 ms of real time for the engine's threads. On timeout it returns
     * quietly, and the assertions that follow fail with the recorded events.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Each call becomes one string, and "complete" carries the result code and the cid, as in
     * "complete 100 1001".
     */
    static class Recorder implements DownloadCallback {
        final List<String> events = new ArrayList<>();

        public void onFileDownloadStarted() {
            events.add("started");
        }

        public void onFileDownloadCancel() {
            events.add("cancel");
        }

        public void onFileDownloadComplete(Integer result, Context context, String cid) {
            events.add("complete " + result + " " + cid);
        }
    }

    /**
     * The title "Welcome" is the name the failure toast shows in the redirect test.
     */
    static DataVO video(String cid) {
        DataVO vo = new DataVO();
        vo.setCid(cid);
        vo.setType("v");
        vo.setTitle("Welcome");
        return vo;
    }

    @Test
    public void queuedVideoIsFetchedAndCompletionReachesTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindEngine(app);
        String url = "http://127.0.0.1:" + TestBackend.port() + "/files/welcome-hd.mp4";
        // The download row exists before the start, and getProgress reads it back later.
        DownloadDatabase.getInstance().addDownload("1001", "-1", "true", url);
        Recorder callback = new Recorder();
        new VideoDownloadManager(app).startDownload(callback, "1001", 0, url, video("1001"), 2);
        // Stops on success or cancel, whichever comes first, so a failure does not wait the full
        // 20 seconds.
        waitFor(() -> callback.events.contains("complete 100 1001") || callback.events.contains("cancel"));

        assertEquals("started", callback.events.get(0));
        assertTrue(callback.events.toString(), callback.events.contains("complete 100 1001"));
        // The whole file, 262144 bytes, lands under the internal files folder at
        // dhq/Videos/<cid>.mp4.
        File file = new File(app.getFilesDir().getCanonicalPath() + "/dhq/Videos/1001.mp4");
        assertEquals(262144, file.length());
        assertEquals(100, DownloadDatabase.getInstance().getProgress("1001"));
        assertFalse(dhq__.download.DownloadQueue.getInstance().isQueued("1001"));

        // Asked for again in this process, the finished file is reported complete at once, not fetched again.
        new VideoDownloadManager(app).startDownload(callback, "1001", 0, url, video("1001"), 2);
        // The repeat adds only "complete 0 1001": there is no second "started", and a result of 0
        // rather than 100 marks a file that was already finished.
        assertEquals("[started, complete 100 1001, complete 0 1001]", callback.events.toString());
        assertFalse(dhq__.download.DownloadQueue.getInstance().isQueued("1001"));
    }

    /** DefaultSizeClassifier: a file of 1 MB or more comes over two connections, each fetching its half. */
    @Test
    public void aFileOfOneMegabyteComesOverTwoConnections() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindEngine(app);
        // Synchronized, since the server's threads add to it while the test reads it.
        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        HttpHandler files = server.new FileHandler();
        // Records each Range header, then hands the request to the normal file handler.
        server.http.createContext("/parts/", exchange -> {
            ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            files.handle(exchange);
        });
        // The backend's file table is changed under its lock; 1 << 20 is 1048576 bytes, exactly
        // the 1 MB threshold.
        synchronized (server.data) {
            server.data.getJSONObject("files").put("big.mp4", new JSONObject().put("size", 1 << 20));
        }
        String url = "http://127.0.0.1:" + TestBackend.port() + "/parts/big.mp4";
        DownloadDatabase.getInstance().addDownload("1011", "-1", "true", url);
        Recorder callback = new Recorder();
        new VideoDownloadManager(app).startDownload(callback, "1011", 0, url, video("1011"), 2);
        waitFor(() -> callback.events.contains("complete 100 1011") || callback.events.contains("cancel"));

        assertTrue(callback.events.toString(), callback.events.contains("complete 100 1011"));
        assertEquals(1 << 20, new File(app.getFilesDir().getCanonicalPath() + "/dhq/Videos/1011.mp4").length());
        // Two halves of 524288 bytes: the first range ends at byte 524287, and the second is left
        // open from 524288.
        assertTrue(ranges.toString(), ranges.contains("bytes=0-524287") && ranges.contains("bytes=524288-"));
    }

    @Test
    public void aFileBehindMoreThanNineRedirectsFailsAndFreesItsPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindEngine(app);
        synchronized (server.data) {
            // hop0 to hop8 each redirect to the next one and hop9 redirects to welcome.mp4, so
            // from hop0 the real file is ten redirects away.
            for (int hop = 0; hop < 10; hop++) {
                server.data.getJSONObject("files").put("hop" + hop + ".mp4", new JSONObject().put("redirect", hop == 9 ? "welcome.mp4" : "hop" + (hop + 1) + ".mp4"));
            }
        }
        String url = "http://127.0.0.1:" + TestBackend.port() + "/files/hop0.mp4";
        DownloadDatabase.getInstance().addDownload("1010", "-1", "true", url);
        Recorder callback = new Recorder();
        AppConfig.setCurrentContentId("1010");
        new VideoDownloadManager(app).startDownload(callback, "1010", 0, url, video("1010"), 2);
        waitFor(() -> callback.events.contains("cancel") || callback.events.contains("complete 100 1010"));
        // The item's screen, open, names it in the error.
        assertEquals("Welcome could not be downloaded.", ShadowToast.getTextOfLatestToast());

        // No complete event, zero progress, not downloading and not queued: the failure leaves
        // nothing running for 1010.
        assertEquals("[started, cancel]", callback.events.toString());
        assertEquals(0, DownloadDatabase.getInstance().getProgress("1010"));
        assertFalse(DownloadDatabase.getInstance().isDownloading("1010"));
        assertFalse(dhq__.download.DownloadQueue.getInstance().isQueued("1010"));
    }
}
