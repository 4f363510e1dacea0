package com.cysaro.dronalite.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cysaro.dronalite.vo.DataVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/** J27: the slide deck. */
@RunWith(RobolectricTestRunner.class)
public class SlideDeckPagesActivityTest {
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
    public void explore() throws Exception {
        DataVO item = ContentScreens.fromFeed(host, "12", "1005");
        ActivityController<SlideDeckPagesActivity> c = ContentScreens.open(host, item, 3, SlideDeckPagesActivity.class);
        final SlideDeckPagesActivity screen = c.get();
        System.out.println("DECK " + screen.slideCountText.getText() + " next " + screen.nextButton.getText() + " frags " + screen.fragments.size());
        screen.nextButton.performClick();
        ContentScreens.await(() -> screen.slideCountText.getText().toString().contains("2/"));
        System.out.println("DECK after next " + screen.slideCountText.getText() + " next " + screen.nextButton.getText() + " seen " + screen.seenSlides);
        android.view.View page = screen.fragments.get(1).getView();
        System.out.println("PAGE " + page);
        screen.nextButton.performClick();
        dhq__.dialog.ConfirmDialog d = (dhq__.dialog.ConfirmDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        d.getPositiveButton().performClick();
        ContentScreens.await(() -> { synchronized (server.data) { return server.data.optJSONArray("submissions") != null && server.data.optJSONArray("submissions").length() > 0; } });
        synchronized (server.data) { System.out.println("SUBS " + server.data.optJSONArray("submissions")); }
        System.out.println("finishing " + screen.isFinishing() + " next " + shadowOf(screen).getNextStartedActivity());
    }
}
