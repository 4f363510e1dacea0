package com.cysaro.dronalite.pauseResumeLibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The app's move to the background and back calls its hooks once per transition. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractAppPauseApplicationTest.CountingApplication.class)
public class AbstractAppPauseApplicationTest {

    public static class CountingApplication extends AbstractAppPauseApplication {
        int foregrounds;
        int backgrounds;

        @Override
        public void onAppForeground() {
            foregrounds++;
        }

        @Override
        public void onAppBackground() {
            backgrounds++;
        }
    }

    private static void assertCounts(int foregrounds, int backgrounds) {
        CountingApplication app = (CountingApplication) RuntimeEnvironment.getApplication();
        assertEquals("foregrounds", foregrounds, app.foregrounds);
        assertEquals("backgrounds", backgrounds, app.backgrounds);
    }

    @Test
    public void screenChangesInsideTheAppAreNoTransitionButLeavingAndComingBackAre() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertCounts(1, 0);

        // A second screen opens over the first: the app stays in the foreground.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertCounts(1, 0);

        // The second screen closes back to the first.
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        assertCounts(1, 0);

        // Home: the last screen stops.
        first.pause().stop();
        assertCounts(1, 1);

        // Back to the app.
        first.restart().resume();
        assertCounts(2, 1);
    }

    @Test
    public void rotationIsNoTransition() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.recreate();
        assertCounts(1, 0);

        screen.pause().stop();
        assertCounts(1, 1);
    }
}
