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

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/** J26: the image gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {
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
        DataVO item = ContentScreens.fromFeed(host, "12", "1004");
        ActivityController<ImageGalleryActivity> c = ContentScreens.open(host, item, 2, ImageGalleryActivity.class);
        final ImageGalleryActivity screen = c.get();
        System.out.println("GALLERY count " + screen.imageCountText.getText() + " pages " + screen.imagePager.getAdapter().getCount() + " finishing " + screen.isFinishing());
        screen.imagePager.setCurrentItem(1);
        ContentScreens.await(() -> false == true || screen.imageCountText.getText().toString().startsWith("2"));
        System.out.println("GALLERY after swipe " + screen.imageCountText.getText() + " seen " + screen.seenImageNumbers);
        screen.doneLayout.performClick();
        c.pause().stop().destroy();
        ContentScreens.await(() -> { synchronized (server.data) { return server.data.optJSONArray("submissions") != null && server.data.optJSONArray("submissions").length() > 0; } });
        synchronized (server.data) { System.out.println("SUBS " + server.data.optJSONArray("submissions")); }
    }
}
