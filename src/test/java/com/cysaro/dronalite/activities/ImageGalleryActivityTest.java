/*
 * Tests that the image gallery reports which images were viewed once it closes. Before each test,
 * process state is reset, the backend replacement is started and a user is signed in. After each
 * test, that server is stopped. The test opens a gallery item from a category feed, swipes to the
 * second image and taps Done. It then polls the server's stored submissions until the report
 * arrives.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cysaro.dronalite.vo.DataVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/** The gallery swiped through, closed with Done, and the images seen reported. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {
    /**
     * The server's data is a JSONObject shared with its request threads; the test reads it only
     * while synchronized on it.
     */
    BackendServer server;
    Activity host;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        server = TestBackend.start();
        host = ContentScreens.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theImagesSwipedThroughAreReportedWhenTheGalleryCloses() throws Exception {
        DataVO item = ContentScreens.fromFeed(host, "12", "1004");
        ActivityController<ImageGalleryActivity> controller = ContentScreens.open(host, item, 2, ImageGalleryActivity.class);
        ImageGalleryActivity screen = controller.get();
        assertEquals(2, screen.imagePager.getAdapter().getCount());
        // The counter reads position/total and is 1-based: page 0 of 2 shows "1/2".
        assertEquals("1/2", screen.imageCountText.getText().toString());
        screen.imagePager.setCurrentItem(1);
        // Polled, because the counter updates through the pager's callback rather than inside
        // setCurrentItem.
        assertTrue(ContentScreens.await(() -> screen.imageCountText.getText().toString().equals("2/2")));

        screen.doneLayout.performClick();
        assertTrue(screen.isFinishing());
        // Robolectric does not run the lifecycle after finish on its own, so the controller drives
        // pause, stop and destroy before the report is awaited.
        controller.pause().stop().destroy();
        // A one-element array lets the lambda hand the found submission out, since captured locals
        // must be effectively final.
        JSONObject[] sent = new JSONObject[1];
        assertTrue(ContentScreens.await(() -> {
            synchronized (server.data) {
                JSONArray submissions = server.data.optJSONArray("submissions");
                // A missing or empty submissions list yields null, which keeps await polling.
                sent[0] = submissions == null || submissions.length() == 0 ? null : submissions.optJSONObject(0);
                return sent[0] != null;
            }
        }));
        assertEquals("galleryWatched", sent[0].getString("type"));
        // Both image ids appear in the order they were viewed.
        assertEquals("[\"1\",\"2\"]", sent[0].getJSONObject("data").getJSONArray("image_seen").toString());
    }
}
