/*
 * Runs uploads against the test backend, which is started once for the class. Drafts saved in
 * DownloadDatabase are resumed through UploadActions and polled until they leave both the
 * uploading state and the upload manager's queue. UploadObserver lists and the backend's content
 * data then show where each item ended. A second test pauses an item still flagged as uploading
 * and checks that it shows among the drafts.
 */
package dhq__.upload;

import static org.junit.Assert.assertEquals;
import testsupport.TestBackend;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cysaro.dronalite.vo.UploadedVO;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import app.player.dialog.UploadActions;
import app.player.dialog.UploadObserver;
import backend.BackendServer;
import dhq__.core.AppState;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;

/**
 * An upload resumed from the upload list sends its file and then its item to the backend
 * replacement and moves to the sent list; one the server refuses moves to the failed list.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipartUploaderTest {
    /**
     * Shared by every test in the class; started before the first and stopped after the last.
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
     * Writes a tiny PDF body to <cid>.<extension> in the files directory, whatever the extension,
     * and stores an UploadedVO of type draft pointing at that file.
     */
    static UploadedVO draft(Activity activity, String cid, String title, String extension) throws Exception {
        File file = new File(activity.getFilesDir(), cid + "." + extension);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        UploadedVO upload = new UploadedVO();
        upload.setCid(cid);
        upload.setType("draft");
        upload.setFilePath(file.getPath());
        // The title is pasted into the JSON unescaped, so it must contain no quote or backslash.
        upload.setJsonObject("{\"type\":\"upload\",\"data\":{\"title\":\"" + title + "\",\"description\":\"From the field\"}}");
        DownloadDatabase.getInstance().saveUpload(upload);
        return upload;
    }

    /**
     * Linear scan of all stored uploads; returns null when the cid is absent, and callers that
     * dereference the result then throw.
     */
    static UploadedVO stored(String cid) {
        for (UploadedVO upload : DownloadDatabase.getInstance().getUploads()) {
            if (upload.getCid().equals(cid)) {
                return upload;
            }
        }
        return null;
    }

    /**
     * Polls every 20 ms for up to 15 s, idling the main looper each time so callbacks posted there
     * run; on timeout it just returns and the later assertions report the failure.
     */
    static void waitUntilDone(String cid) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && (stored(cid).isUploading() || AppState.getInstance().getUploadManager().getQueuedItems().containsKey(cid))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void resumedUploadBecomesContentAndMovesToTheSentList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppSessionTracker.initialize(activity);
        String deviceId = AppState.getInstance().getDeviceId(activity);
        // Stores the user id, token and channel id in the user_id_table row keyed by this device's
        // id.
        DownloadDatabase.getInstance().updateColumn(deviceId, "101", "user_id_table", "user_id", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "asha-access-token-5", "user_id_table", "token", "device_id");
        DownloadDatabase.getInstance().updateColumn(deviceId, "5", "user_id_table", "channel_id", "device_id");

        UploadActions uploads = new UploadActions(activity);
        UploadedVO notes = draft(activity, "u1", "Site inspection notes", "pdf");
        // Same PDF body under an .exe name; the server refuses this one.
        UploadedVO installer = draft(activity, "u2", "Installer", "exe");
        UploadObserver drafts = new UploadObserver(activity, "draft");
        drafts.refresh();
        assertEquals(2, drafts.items.size());
        uploads.resumeUpload(notes);
        uploads.resumeUpload(installer);
        waitUntilDone("u1");
        waitUntilDone("u2");
        drafts.refresh();
        // Both items left the draft list, whichever way they ended.
        assertEquals(0, drafts.items.size());

        assertEquals("sent", stored("u1").getType());
        // The content cid the item records must match a content entry the backend now holds with
        // the draft's title.
        String contentCid = stored("u1").getContentcid();
        boolean created = false;
        JSONArray content = server.data.getJSONArray("content");
        for (int i = 0; i < content.length(); i++) {
            created |= content.getJSONObject(i).optString("cid").equals(contentCid)
                    && content.getJSONObject(i).optString("title").equals("Site inspection notes");
        }
        assertTrue(created);
        // The refused upload moves to sent_but_failed with its uploading flag cleared, and it is
        // the only item in that list.
        assertEquals("sent_but_failed", stored("u2").getType());
        assertFalse(stored("u2").isUploading());

        UploadObserver failed = new UploadObserver(activity, "sent_but_failed");
        failed.refresh();
        assertEquals(1, failed.items.size());
        assertEquals("u2", failed.items.get(0).getCid());
    }

    @Test
    public void aPausedUploadWaitsInTheDraftsToBeResumed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppSessionTracker.initialize(activity);
        // A shared link still marked uploading from an earlier run of the app, paused from the upload list.
        UploadedVO clip = new UploadedVO();
        clip.setCid("u3");
        // The item is flagged as uploading and has no type set; pausing must still put it where
        // the draft list shows it.
        clip.setUploading(true);
        clip.setJsonObject("{\"type\":\"webClip\",\"data\":{\"title\":\"Story\"}}");
        DownloadDatabase.getInstance().saveUpload(clip);
        new UploadActions(activity).pauseUpload(clip);
        assertTrue(new UploadObserver(activity, "draft").shows(stored("u3")));
    }
}
