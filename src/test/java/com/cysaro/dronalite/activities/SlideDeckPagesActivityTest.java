/*
 * Robolectric tests that drive the slide deck screen against a local test backend. The first test
 * pages from slide one to Finish, confirms the exit dialog and expects exactly one
 * "presentationWatched" submission listing both slides. The second expects the report to use the
 * item's cid when cidInfoPref has been cleared. The third expects a download record to survive a
 * destroyed deck and a delete broadcast. Each test resets the process, starts its own backend and
 * signs in before opening anything, and stops the backend afterwards. submissions() polls the
 * backend's data under its lock until something has arrived.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.BackendServer;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/** The slide deck paged through to Finish, the exit confirmed and the slides seen reported. */
@RunWith(RobolectricTestRunner.class)
public class SlideDeckPagesActivityTest {
    BackendServer server;
    Activity host;

    @Before
    public void signIn() throws Exception {
        // The reset runs first, so the backend and the sign-in both start from the state
        // FreshProcess leaves behind.
        FreshProcess.reset();
        server = TestBackend.start();
        host = ContentScreens.signIn();
    }

    @After
    public void stop() {
        // A new backend is started for every test in signIn, so each one is stopped here.
        server.stop();
    }

    @Test
    public void theSlidesArePagedToFinishAndTheSlidesSeenReported() throws Exception {
        DataVO item = ContentScreens.fromFeed(host, "12", "1005");
        ActivityController<SlideDeckPagesActivity> deck = ContentScreens.open(host, item, 3, SlideDeckPagesActivity.class);
        SlideDeckPagesActivity screen = deck.get();
        // Two slide fragments means the counter starts at "1/2" and a single Next click reaches
        // the last slide.
        assertEquals(2, screen.fragments.size());
        assertEquals("Slide # 1/2", screen.slideCountText.getText().toString());
        screen.nextButton.performClick();
        // The page change is polled rather than read at once, because the counter text may update
        // after the click returns.
        assertTrue(ContentScreens.await(() -> screen.slideCountText.getText().toString().equals("Slide # 2/2")));
        // On the last slide the Next button is relabelled with the finish string, so the following
        // click ends the deck instead of paging.
        assertEquals(screen.getString(com.cysaro.wipro.R.string.finish), screen.nextButton.getText().toString());

        // A single-thread executor installed for paused AsyncTasks lets the test wait for the post
        // by shutting the executor down and awaiting its termination.
        ExecutorService posts = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(posts);
        screen.nextButton.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ContentScreens.onTop(screen);
        deck.pause().stop(); // the finish stops the deck, which posts no second time
        posts.shutdown();
        // isTerminated turns true only after shutdown and after every queued task has run, so
        // every post has completed before the submissions are counted.
        assertTrue(ContentScreens.await(posts::isTerminated));
        // Exactly one submission is expected: stopping the already finished deck must not add a
        // second report.
        assertEquals(1, submissions().length());
        JSONObject sent = submissions().getJSONObject(0);
        assertEquals("presentationWatched", sent.getString("type"));
        // slide_seen lists each slide number as a string, in viewing order.
        assertEquals("[\"1\",\"2\"]", sent.getJSONObject("data").getJSONArray("slide_seen").toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeckOpenedWithNoSavedCidReportsUnderItsOwnCid() throws Exception {
        ContentScreens.open(host, ContentScreens.fromFeed(host, "12", "1005"), 3, SlideDeckPagesActivity.class);
        // Clearing cidInfoPref after the first open means the deck built next, which has no intent
        // extras, finds no saved cid.
        host.getSharedPreferences("cidInfoPref", 0).edit().clear().commit();
        SlideDeckPagesActivity screen = Robolectric.buildActivity(SlideDeckPagesActivity.class).setup().get();
        screen.backSection.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The report still carries cid 1005, the item the first open made current.
        assertEquals("1005", submissions().getJSONObject(0).getJSONObject("data").getString("cid"));
    }

    @Test
    public void aClosedDeckKeepsItsDownloadWhenAnotherScreenDeletesOne() throws Exception {
        ActivityController<SlideDeckPagesActivity> deck = ContentScreens.open(host, ContentScreens.fromFeed(host, "12", "1005"), 3, SlideDeckPagesActivity.class);
        deck.get().downloadSection.performClick();
        // The deck goes through its whole lifecycle to destroy before the broadcast, so only
        // screens still alive could react to it.
        deck.pause().stop().destroy();
        Utils.broadcastAction("action_delete_content", host, null);
        // Idling the main looper delivers the broadcast before the download record is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadDatabase.getInstance().recordExists("1005", "saveToDownloads", "_cid"));
    }

    /** What the backend received, once something has arrived. */
    JSONArray submissions() throws InterruptedException {
        // A one-element array lets the lambda hand the array it found back to this method.
        JSONArray[] sent = new JSONArray[1];
        assertTrue(ContentScreens.await(() -> {
            synchronized (server.data) {
                sent[0] = server.data.optJSONArray("submissions");
                // Returns false while "submissions" is absent (optJSONArray gives null) or empty,
                // so await keeps polling; if nothing arrives, the assertTrue fails the test.
                return sent[0] != null && sent[0].length() > 0;
            }
        }));
        return sent[0];
    }
}
