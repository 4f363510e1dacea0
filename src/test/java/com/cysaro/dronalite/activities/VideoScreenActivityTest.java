/*
 * Robolectric tests, without a backend, of how an item reaches its viewer. The first test builds
 * VideoScreenActivity for a saved pdf. It expects PdfViewerScreen to be started with the position,
 * uid and forward-result flag, the item to be current and in cidInfoPref, and the screen to be
 * finishing. The second test sends ten type codes through Utils.openContent. Every type except "v"
 * goes through VideoScreenActivity first, and the test checks the viewer class and the extras the
 * viewer receives. An unknown type starts nothing from the feed and, through the content screen,
 * gives a toast and finishes.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** An item opens the viewer of its type; the content screen makes it current and hands it on. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenActivityTest {

    @Test
    public void aPdfOpensInThePdfViewerAsTheCurrentItem() {
        DataVO pdf = new DataVO();
        pdf.setCid("1002");
        pdf.setType("pdf");
        pdf.setTitle("Handbook");
        // The item is saved under its cid before the screen starts, since the intent carries only
        // the cid.
        DownloadDatabase.getInstance().saveDataVO("1002", pdf);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoScreenActivity.class).putExtra("position", 3)
                .putExtra("uid", "101").putExtra("search", false).putExtra("isCascadeQuiz", false).putExtra("perishInfo", "")
                .putExtra("cid", "1002");
        // Only create is run; it already starts the viewer and finishes the screen.
        VideoScreenActivity activity = Robolectric.buildActivity(VideoScreenActivity.class, intent).create().get();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerScreen.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, viewer.getIntExtra("position", -1));
        assertEquals("101", viewer.getStringExtra("uid"));
        // FLAG_ACTIVITY_FORWARD_RESULT passes the viewer's result on to whoever started the
        // content screen.
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals("1002", AppState.getInstance().getCurrentData().getCid());
        // The cid and position are also kept in cidInfoPref.
        SharedPreferences prefs = activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
        assertEquals("1002", prefs.getString("cid", null));
        assertEquals(3, prefs.getInt("position", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachTypeOpensItsViewerAndAnUnknownOneNone() {
        // The uid extra each viewer receives is expected to be 101, the id set here.
        AppState.getInstance().setUserId("101");
        // A bare Activity serves as the caller whose started intents are inspected.
        Activity feed = Robolectric.buildActivity(Activity.class).create().get();
        // Each row pairs a type code with the simple class name of the viewer it must open.
        String[][] routes = {{"v", "VideoPlayerScreen"}, {"audio", "VideoPlayerScreen"}, {"n", "VideoPlayerScreen"},
                {"article", "VideoPlayerScreen"}, {"embed", "VideoPlayerScreen"}, {"ig", "ImageGalleryActivity"},
                {"p", "SlideDeckPagesActivity"}, {"q", "QuizPagesActivity"}, {"s", "QuizPagesActivity"}, {"form", "FormBuilderPagesActivity"}};
        for (int i = 0; i < routes.length; i++) {
            DataVO vo = new DataVO();
            // cids run from 700 to 709, one per route.
            vo.setCid("70" + i);
            vo.setType(routes[i][0]);
            DownloadDatabase.getInstance().saveDataVO(vo.getCid(), vo);
            Utils.openContent(null, vo, i, feed, false);
            Intent opened = shadowOf(feed).getNextStartedActivity();
            // A video opens its player at once; the other types go through the content screen.
            if (!vo.getType().equals("v")) {
                assertEquals(VideoScreenActivity.class.getName(), opened.getComponent().getClassName());
                // The content screen is created with the forwarded intent, and the viewer it
                // starts is taken instead.
                opened = shadowOf(Robolectric.buildActivity(VideoScreenActivity.class, opened).create().get()).getNextStartedActivity();
            }
            // The type code is the assertion message, so a failure names the route that broke.
            assertEquals(vo.getType(), "com.cysaro.dronalite.activities." + routes[i][1], opened.getComponent().getClassName());
            assertEquals(vo.getCid(), AppState.getInstance().getCurrentData().getCid());
            assertEquals(vo.getCid(), feed.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE).getString("cid", null));
            assertEquals(vo.getCid(), opened.getStringExtra("cid"));
            assertEquals(i, opened.getIntExtra("position", -1));
            assertEquals("101", opened.getStringExtra("uid"));
        }

        DataVO unknown = new DataVO();
        unknown.setCid("799");
        unknown.setType("zz");
        // With type "zz", openContent starts nothing at all from the feed.
        Utils.openContent(null, unknown, 0, feed, false);
        assertNull(shadowOf(feed).getNextStartedActivity());
        // Saved only now, so the content screen can load the unknown item from its cid.
        DownloadDatabase.getInstance().saveDataVO("799", unknown);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoScreenActivity.class).putExtra("cid", "799");
        VideoScreenActivity screen = Robolectric.buildActivity(VideoScreenActivity.class, intent).create().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The unknown type makes the content screen show the try-again toast and finish without
        // starting a viewer.
        assertEquals(screen.getString(R.string.went_wrong_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
