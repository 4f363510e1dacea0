package app.download;

import static org.junit.Assert.assertEquals;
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
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.callback.DownloadCallback;
import backend.BackendServer;
import dhq__.data.DownloadDatabase;

/**
 * J35: a file queued through VideoDownloadManager is fetched by the served download engine,
 * through the app's own connection layer, from the backend replacement; its progress and end
 * reach the callback and the download table.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The engine's service, bound as Android would bind it. */
    static void bindEngine(Application app) {
        // The device has room for the file.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        for (Class<? extends FileDownloadService> type : new Class[]{FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class}) {
            FileDownloadService service = Robolectric.setupService(type);
            IBinder binder = service.onBind(new Intent(app, type));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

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

    static DataVO video(String cid) {
        DataVO vo = new DataVO();
        vo.setCid(cid);
        vo.setType("v");
        vo.setOptionalName("Welcome");
        return vo;
    }

    @Test
    public void queuedVideoIsFetchedAndCompletionReachesTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindEngine(app);
        String url = "http://127.0.0.1:" + TestBackend.port() + "/files/welcome.mp4";
        DownloadDatabase.getInstance().addDownload("1001", "-1", "true", url);
        Recorder callback = new Recorder();
        new VideoDownloadManager(app).startDownload(callback, "1001", 0, url, video("1001"), 2);
        waitFor(() -> callback.events.contains("complete 100 1001") || callback.events.contains("cancel"));

        assertEquals("started", callback.events.get(0));
        assertTrue(callback.events.toString(), callback.events.contains("complete 100 1001"));
        File file = new File(app.getFilesDir().getCanonicalPath() + "/dhq/Videos/1001.mp4");
        assertEquals(262144, file.length());
        assertEquals(100, DownloadDatabase.getInstance().getProgress("1001"));
        assertFalse(dhq__.download.DownloadQueue.getInstance().isQueued("1001"));
    }
}
