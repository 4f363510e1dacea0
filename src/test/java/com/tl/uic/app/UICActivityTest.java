/*
 * Runs a UICActivity subclass under UICApplication and reads the tracker's events, each an event
 * name followed by the page's simple binary name. One test drives a page through its whole
 * lifecycle. The other checks that onLowMemory empties the event list and that a page started
 * after onTerminate records nothing.
 */
package com.tl.uic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import sdk.core.Tracker;

/** The page-tracking application starts its tracker and a tracked page reports to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UICApplication.class)
public class UICActivityTest {
    /** Its page name is its simple binary name, UICActivityTest$HomePage. */
    public static class HomePage extends UICActivity {
    }

    @Test
    public void pageLifecycleReachesTheTrackerUnderThePagesName() {
        // setup takes the page through create, start and resume; idling the main looper then runs
        // the work they posted before the events are read.
        ActivityController<HomePage> page = Robolectric.buildActivity(HomePage.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.BLACK, ((ColorDrawable) page.get().uiContentView.getBackground()).getColor());
        page.pause().stop().destroy();

        List<String> events = Tracker.getEvents();
        // The first recorded event is the page start, ahead of every other event.
        assertEquals("pageStart UICActivityTest$HomePage", events.get(0));
        assertTrue(events.toString(), events.contains("pageDestroyed UICActivityTest$HomePage"));
        // pageEnd and layout events carry more text after the page name, so only their prefix is
        // matched.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("pageEnd UICActivityTest$HomePage ")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("layout UICActivityTest$HomePage ")));
    }

    @Test
    public void lowMemoryDropsRecordsAndTerminateStopsTheTracker() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HomePage.class).setup();
        app.onLowMemory();
        // The check comes after a page has run, so the empty list shows that low memory dropped
        // the records it made.
        assertTrue(Tracker.getEvents().isEmpty());

        app.onTerminate();
        // A page started after onTerminate adds nothing, so the tracker is no longer recording.
        Robolectric.buildActivity(HomePage.class).setup();
        assertTrue(Tracker.getEvents().isEmpty());
    }
}
