/*
 * Drives DownloadManagerActivity through the home-menu entries for downloads, sent uploads and
 * failed uploads, against a backend started fresh for each test. Items are seeded through
 * DownloadDatabase, either as a saved DataVO with a download row or as an UploadedVO. The tests
 * then tap a row, pick an action from the row's dialog, and wait for the list count, the database,
 * the backend's data or the download engine to settle. slowFiles serves files that stall partway
 * through, so tests can act while a transfer is still running.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.wipro.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.download.DownloadEngineTest;
import backend.BackendServer;
import dhq__.core.AppState;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.download.DownloadQueue;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/**
 * The download manager lists the user's downloads; from an item's dialog a stopped download
 * is resumed (fetched from the backend replacement), a running one paused, a finished one opened,
 * and one deleted; broadcasts refresh the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    BackendServer server;
    Application app;

    @Before
    public void start() {
        FreshProcess.reset();
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        AppSessionTracker.initialize(app);
        String deviceId = AppState.getInstance().getDeviceId(app);
        // Each updateColumn call writes one column of user_id_table for this device. Together the
        // three make the device act as user 101, the user the backend tests look up.
        DownloadDatabase.getInstance().updateColumn(deviceId, "101", "user_id_table", "user_id", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "asha-access-token-5", "user_id_table", "token", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "5", "user_id_table", "channel_id", "device_id");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Points at the test backend's /files/ path on its current port, where named files such as
     * handbook.pdf are served.
     */
    String fileUrl(String name) {
        return "http://127.0.0.1:" + TestBackend.port() + "/files/" + name;
    }

    /** An item as the player leaves it when its download was asked for: its data and its download row. */
    static DataVO downloaded(String cid, String type, String title, String progress, String flag, String url) {
        DataVO vo = new DataVO();
        vo.setCid(cid);
        vo.setType(type);
        vo.setTitle(title);
        vo.setOptionalName(title);
        DownloadDatabase.getInstance().saveDataVO(cid, vo);
        DownloadDatabase.getInstance().addDownload(cid, progress, flag, url);
        return vo;
    }

    /** The manager as the home menu's entry opens it: the list type in the "bundle" extra, as ListActivity.switchActivity gives it. */
    static DownloadManagerActivity open(int entry, int rows) throws InterruptedException {
        Intent intent = HomePackageActivityTest.menuEntry(entry);
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().get();
        DownloadEngineTest.waitFor(() -> count(activity) == rows);
        return activity;
    }

    /**
     * Counts through the adapter, not the visible children, so the result does not depend on
     * layout.
     */
    static int count(DownloadManagerActivity activity) {
        return ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /**
     * Each call builds a new row view from the adapter with no view to reuse, so the row reflects
     * current data. The tests click this view directly to open the item's dialog.
     */
    static View row(DownloadManagerActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    static String title(DownloadManagerActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.title)).getText().toString();
    }

    /** Taps the row, then the given action of its dialog. */
    static Dialog act(DownloadManagerActivity activity, int position, int action) {
        row(activity, position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(action).performClick();
        return dialog;
    }

    @Test
    public void aStoppedDownloadIsResumedAndTheFinishedOneOpens() throws Exception {
        // Only the tests that transfer bytes bind the download engine.
        DownloadEngineTest.bindEngine(app);
        downloaded("1002", "pdf", "Employee Handbook", "100", "false", fileUrl("handbook.pdf"));
        downloaded("1001", "v", "Welcome to Drona", "40", "false", fileUrl("welcome-hd.mp4"));
        // Rows follow the order the items were saved: the handbook first, then the video.
        DownloadManagerActivity activity = open(R.id.menu_downloads, 2);
        assertEquals("Employee Handbook", title(activity, 0));
        assertEquals("Welcome to Drona", title(activity, 1));
        assertEquals("40%", ((TextView) row(activity, 1).findViewById(R.id.txtProgressPercentage)).getText().toString());

        // A partial item's dialog labels its action Resume.
        row(activity, 1).performClick();
        TextView resume = ShadowDialog.getLatestDialog().findViewById(R.id.resumeText);
        assertEquals(app.getString(R.string.resume), resume.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
        DownloadEngineTest.waitFor(() -> DownloadDatabase.getInstance().getProgress("1001") == 100);

        assertEquals(100, DownloadDatabase.getInstance().getProgress("1001"));
        // A type "v" item is saved as dhq/Videos/<cid>.mp4 under the files directory. 262144 bytes
        // (4 × 65536) is the full size of the file served.
        File file = new File(app.getFilesDir().getCanonicalPath() + "/dhq/Videos/1001.mp4");
        assertEquals(262144, file.length());
        // Finished rows hide their progress section.
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.progressPercentSection).getVisibility());

        // Open on a finished item sets it as the current data and starts VideoScreenActivity with
        // its cid, even for a pdf.
        act(activity, 0, R.id.open);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("1002", AppState.getInstance().getCurrentData().getCid());
        assertEquals(VideoScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("cid"));
    }

    @Test
    public void aPdfDownloadedFromTheFeedIsListedFromTheHome() throws Exception {
        Activity host = ContentScreens.signIn();
        DownloadEngineTest.bindEngine(app);
        DataVO item = ContentScreens.fromFeed(host, "12", "1002");
        // Opening the feed item in the PDF viewer starts its download, and the list later shows
        // the finished row.
        ContentScreens.open(host, item, 1, PdfViewerScreen.class);
        DownloadEngineTest.waitFor(() -> DownloadDatabase.getInstance().getProgress("1002") == 100);

        DownloadManagerActivity activity = open(R.id.menu_downloads, 1);
        assertEquals("Employee Handbook", title(activity, 0));
    }

    @Test
    public void aRunningDownloadIsPausedAndDeletedOnesLeaveTheList() throws Exception {
        // The server's download list for user 101 starts with 1001, so the delete can be seen
        // removing it there.
        server.find("users", "uid", "101").put("downloads", new JSONArray().put("1001"));
        downloaded("1001", "v", "Welcome to Drona", "100", "false", fileUrl("welcome.mp4"));
        downloaded("1003", "audio", "Weekly Podcast 4", "30", "true", fileUrl("podcast-4.mp3"));
        downloaded("1002", "pdf", "Employee Handbook", "100", "false", fileUrl("handbook.pdf"));
        // An empty file at the video's download path lets the test check that deleting removes it.
        File video = new File(app.getFilesDir(), "dhq/Videos/1001.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        DownloadManagerActivity activity = open(R.id.menu_downloads, 3);

        // Row 1 is the podcast, whose "true" flag makes its dialog offer Pause. Pausing stops it
        // and keeps its progress at 30.
        row(activity, 1).performClick();
        assertEquals(app.getString(R.string.pause), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.resumeText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
        assertFalse(DownloadDatabase.getInstance().isDownloading("1003"));
        assertEquals(30, DownloadDatabase.getInstance().getProgress("1003"));

        // Deleting the video removes its file and its download row, and also removes it from the
        // server's list. The server call is asynchronous, hence the wait.
        act(activity, 0, R.id.cancel);
        DownloadEngineTest.waitFor(() -> count(activity) == 2 && server.find("users", "uid", "101").optJSONArray("downloads").length() == 0);
        assertEquals(2, count(activity));
        assertEquals("Weekly Podcast 4", title(activity, 0));
        assertFalse(video.exists());
        assertFalse(DownloadDatabase.getInstance().recordExists("1001", "video_downloading_table", "_videocid"));
        assertEquals(0, server.find("users", "uid", "101").optJSONArray("downloads").length());

        // A viewer that deleted its item tells the open list.
        Bundle deleted = new Bundle();
        // The broadcast names the cid under "cidToDelete", and the list drops that row without any
        // tap.
        deleted.putString("cidToDelete", "1002");
        Utils.broadcastAction("Update_DownloadMAnager_after_delete_content", app, deleted);
        DownloadEngineTest.waitFor(() -> count(activity) == 1);
        assertEquals("Weekly Podcast 4", title(activity, 0));
    }

    /** Files under /slow/ whose first bytes come at once and the rest only once release is counted down; fetching counts the first parts sent. */
    AtomicInteger slowFiles(CountDownLatch release) {
        AtomicInteger fetching = new AtomicInteger();
        byte[] bytes = server.fileBytes("welcome.mp4");
        server.http.createContext("/slow/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // "bytes=" is six characters, so the start offset lies between it and the dash. An
            // open end such as "bytes=1000-" runs to the last byte.
            int first = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            int last = range == null || range.endsWith("-") ? bytes.length - 1 : Integer.parseInt(range.substring(range.indexOf('-') + 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
            exchange.sendResponseHeaders(206, last - first + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                // At most 65536 bytes go out at once. For a request of 100000 bytes starting at 0,
                // 65536 are sent now and the other 34464 after release, or after 20 seconds.
                out.write(bytes, first, Math.min(65536, last - first + 1));
                if (last - first + 1 > 65536) {
                    out.flush();
                    // Only responses longer than 65536 bytes reach this count, so fetching counts
                    // stalled requests.
                    fetching.incrementAndGet();
                    release.await(20, TimeUnit.SECONDS);
                    out.write(bytes, first + 65536, last - first + 1 - 65536);
                }
            } catch (Exception stopped) {
                // the app hung up
            }
        });
        return fetching;
    }

    /**
     * Finds a row by its title and returns -1 when no row has it.
     */
    static int position(DownloadManagerActivity activity, String title) {
        for (int i = 0; i < count(activity); i++) {
            if (title(activity, i).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** The download listener registry: a download deleted from the list while its bytes arrive is stopped, and its file stays gone. */
    @Test
    public void aRunningDownloadDeletedFromTheListStops() throws Exception {
        DownloadEngineTest.bindEngine(app);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger fetching = slowFiles(release);
        // The /slow/ URL makes the transfer stall after its first 64 KiB, which keeps it running
        // while the row is deleted.
        downloaded("1001", "v", "Welcome to Drona", "-1", "false", "http://127.0.0.1:" + TestBackend.port() + "/slow/welcome.mp4");
        DownloadManagerActivity activity = open(R.id.menu_downloads, 1);
        act(activity, 0, R.id.resume);
        // The download manager's first look at the file, then the engine's transfer, whose first bytes arrived.
        DownloadEngineTest.waitFor(() -> fetching.get() == 2 && AppState.getInstance().getGlobalObserver().getListeners().containsKey("1001")
                && FileDownloader.getImpl().getStatus(DownloadDatabase.getInstance().getDownloadId("1001"), null) == FileDownloadStatus.progress);
        // The engine's task id is read from the download row stored under the cid.
        int task = DownloadDatabase.getInstance().getDownloadId("1001");
        assertEquals(FileDownloadStatus.progress, FileDownloader.getImpl().getStatus(task, null));

        act(activity, 0, R.id.cancel);
        // The latch is released only after the delete, so the stalled handler finishes against a
        // client that has already stopped.
        release.countDown();
        // The engine's pause notice reaches the app's listener on the main thread, which frees the queue.
        DownloadEngineTest.waitFor(() -> FileDownloader.getImpl().getStatus(task, null) == FileDownloadStatus.paused && !DownloadQueue.getInstance().isQueued("1001"));
        assertEquals(FileDownloadStatus.paused, FileDownloader.getImpl().getStatus(task, null));
        assertFalse(DownloadQueue.getInstance().isQueued("1001"));
        // After the delete, the file is gone and the list is empty.
        assertFalse(new File(app.getFilesDir().getCanonicalPath() + "/dhq/Videos/1001.mp4").exists());
        assertEquals(0, count(activity));
    }

    /** Three downloads run at once: the list and the player show a running one's progress, the list the fourth as queued until a place is free. */
    @Test
    public void aFourthDownloadIsQueuedWhileThreeRun() throws Exception {
        Activity host = ContentScreens.signIn();
        DownloadEngineTest.bindEngine(app);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger fetching = slowFiles(release);
        // All four items point under /slow/, so each running transfer stalls after its first part.
        String[] cids = {"1001", "1003", "1004", "1005"};
        for (String cid : cids) {
            downloaded(cid, "v", "Video " + cid, "-1", "false", "http://127.0.0.1:" + TestBackend.port() + "/slow/" + cid + ".mp4");
        }
        DownloadManagerActivity activity = open(R.id.menu_downloads, 4);
        for (String cid : cids) {
            // Rows are looked up by title rather than by index.
            act(activity, position(activity, "Video " + cid), R.id.resume);
        }
        // Each of the three: the download manager's look at the file, then the engine's transfer.
        DownloadEngineTest.waitFor(() -> fetching.get() == 6 && Arrays.stream(cids, 0, 3).allMatch(cid -> DownloadDatabase.getInstance().getProgress(cid) > 0));
        for (int i = 0; i < 3; i++) {
            ProgressBar bar = row(activity, position(activity, "Video " + cids[i])).findViewById(R.id.progressBar1);
            assertTrue(bar.getProgress() > 0);
            // Each running row's progress bar matches the progress stored in the database.
            assertEquals(DownloadDatabase.getInstance().getProgress(cids[i]), bar.getProgress());
        }
        TextView waiting = row(activity, position(activity, "Video 1005")).findViewById(R.id.txtProgressPercentage);
        assertEquals(app.getString(R.string.queued), waiting.getText().toString());

        // The player opened for a running item shows the same percentage the database holds.
        VideoPlayerScreen player = ContentScreens.open(host, DownloadDatabase.getInstance().getDataVO("1001"), 0, VideoPlayerScreen.class).get();
        assertEquals(DownloadDatabase.getInstance().getProgress("1001") + "%", player.progressPercent.getText().toString());

        // Releasing the latch lets the three finish, which frees a place so 1005 can run and also
        // reach 100.
        release.countDown();
        DownloadEngineTest.waitFor(() -> Arrays.stream(cids).allMatch(cid -> DownloadDatabase.getInstance().getProgress(cid) == 100));
        assertEquals(100, DownloadDatabase.getInstance().getProgress("1005"));
    }

    /**
     * Saves an upload whose type is the name of the list it belongs to, such as "sent_but_failed",
     * with its title and upload_id inside the stored JSON.
     */
    static UploadedVO upload(String cid, String type, String title, String uploadId) {
        UploadedVO upload = new UploadedVO();
        upload.setCid(cid);
        upload.setType(type);
        upload.setJsonObject("{\"type\":\"upload\",\"data\":{\"title\":\"" + title + "\",\"description\":\"Floor 3\",\"upload_id\":\""
                + uploadId + "\",\"extension\":\"pdf\"}}");
        DownloadDatabase.getInstance().saveUpload(upload);
        return upload;
    }

    /**
     * Returns null when no stored upload has the cid, which is how the tests check that an upload
     * was removed.
     */
    static UploadedVO stored(String cid) {
        for (UploadedVO upload : DownloadDatabase.getInstance().getUploads()) {
            if (upload.getCid().equals(cid)) {
                return upload;
            }
        }
        return null;
    }

    /** A failed upload whose file the server holds is sent again as content; the sent one is forwarded. */
    @Test
    public void aFailedUploadIsSentAgainAndTheSentOneForwarded() throws Exception {
        // The backend holds upload 9001 for user 101 with a file, so retrying it can succeed.
        server.data.getJSONArray("uploads").put(new JSONObject().put("upload_id", "9001").put("uid", "101").put("file", "handbook.pdf"));
        upload("u7", "sent_but_failed", "Safety walk", "9001");
        DownloadManagerActivity failed = open(R.id.menu_sent_but_failed, 1);
        assertEquals("Safety walk", title(failed, 0));

        row(failed, 0).performClick();
        // A failed upload's dialog labels its action Retry.
        assertEquals(app.getString(R.string.retry), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.resumeText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
        // Success changes the stored type to "sent", which removes the item from the failed list
        // and starts a dialog with the success text.
        DownloadEngineTest.waitFor(() -> "sent".equals(stored("u7").getType()) && count(failed) == 0);

        assertEquals("sent", stored("u7").getType());
        assertEquals(0, count(failed));
        assertEquals(app.getString(R.string.file_sent_succesfully), shadowOf(failed).getNextStartedActivity().getStringExtra("description"));
        // The stored content cid links the upload to the content the server created from it.
        JSONObject content = server.find("content", "cid", stored("u7").getContentcid());
        assertEquals("Safety walk", content.optString("title"));
        assertEquals("pdf", content.optString("type"));

        DownloadManagerActivity sent = open(R.id.menu_upload_combined_all, 1);
        // In the combined list, the same dialog action forwards the content to UserListActivity,
        // which receives the content id.
        act(sent, 0, R.id.resume);
        Intent forward = shadowOf(sent).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(content.optString("cid"), forward.getStringExtra("ContentId"));
    }

    /** Text shared into the app from another app, as Android hands it to the app's launcher screen. */
    static void share(String text) {
        // Checks that ACTION_SEND with text/plain resolves to the splash screen, then starts the
        // splash screen with that intent, as Android would.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        assertEquals(SplashScreenActivityNew.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        Robolectric.buildActivity(SplashScreenActivityNew.class, send).setup();
    }

    /** Shared links become uploads; the sent one is listed as sent, the one the server refused as not sent, and it is sent again. */
    @Test
    public void sharedLinksAreListedAsSentOrNotSentAndARefusedOneIsSentAgain() throws Exception {
        // Shared text with a link becomes an upload. The test waits until one is stored as "sent".
        share("Read this https://news.example/a");
        DownloadEngineTest.waitFor(() -> inList("sent").size() == 1);
        // The channel has an item of this title already.
        share("Welcome to Drona https://news.example/b");
        // A refused share is shown as a toast and stored as "sent_but_failed".
        String refused = app.getString(R.string.ugc_upload_failed);
        DownloadEngineTest.waitFor(() -> inList("sent_but_failed").size() == 1 && refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        DownloadManagerActivity sent = open(R.id.menu_sent, 1);
        // The listed title is the text before the link, and trim removes the spaces around it.
        assertEquals("Read this", title(sent, 0).trim());
        DownloadManagerActivity failed = open(R.id.menu_sent_but_failed, 1);
        assertEquals("Welcome to Drona", title(failed, 0).trim());

        // The backend may be serving requests on other threads, so this edit and the later read
        // hold the lock on server.data.
        synchronized (server.data) {
            // Renaming the existing item removes the title clash, so the retry is accepted.
            server.find("content", "cid", "1001").put("title", "Welcome to Drona (2019)");
        }
        act(failed, 0, R.id.resume);
        DownloadEngineTest.waitFor(() -> count(failed) == 0);
        assertEquals(0, count(failed));
        // The sent list now holds both shared links.
        assertEquals(2, count(open(R.id.menu_sent, 2)));
        synchronized (server.data) {
            // The re-sent link is the second "sent" upload, and the server stored its content with
            // type "wu".
            assertEquals("wu", server.find("content", "cid", inList("sent").get(1).getContentcid()).optString("type"));
        }
    }

    /**
     * Keeps the stored uploads whose type equals the list name, in the order the database returns
     * them.
     */
    static List<UploadedVO> inList(String list) {
        List<UploadedVO> uploads = new ArrayList<>();
        for (UploadedVO upload : DownloadDatabase.getInstance().getUploads()) {
            if (list.equals(upload.getType())) {
                uploads.add(upload);
            }
        }
        return uploads;
    }

    @Test
    public void aResentUploadTheServerRefusesStaysFailedWithItsReason() throws Exception {
        server.data.getJSONArray("uploads").put(new JSONObject().put("upload_id", "9002").put("uid", "101").put("file", "handbook.pdf"));
        // The file exists on the server, but the title clashes with existing content, so the retry
        // is refused.
        upload("u8", "sent_but_failed", "Employee Handbook", "9002");
        DownloadManagerActivity failed = open(R.id.menu_sent_but_failed, 1);
        act(failed, 0, R.id.resume);
        DownloadEngineTest.waitFor(() -> shadowOf(failed).peekNextStartedActivity() != null);

        // The refusal reason appears in the started dialog, and the upload stays in the failed
        // list.
        assertEquals(app.getString(R.string.ugc_title_exists), shadowOf(failed).getNextStartedActivity().getStringExtra("description"));
        assertEquals("sent_but_failed", stored("u8").getType());
        assertEquals(1, count(failed));

        // Deleting a failed upload removes it from both the list and the database at once, with no
        // wait.
        act(failed, 0, R.id.cancel);
        assertEquals(0, count(failed));
        assertEquals(null, stored("u8"));
    }
}
