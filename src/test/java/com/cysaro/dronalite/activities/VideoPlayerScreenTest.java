package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.cysaro.dronalite.vo.DataVO;
import dhq__.dialogs.ChoiceDialogBuilder;
import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/** J24: the video, audio and article screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerScreenTest {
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
    public void aVideoFromTheFeedShowsItsDetails() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        DataVO item = ContentScreens.fromFeed(host, "11", "1001");
        final VideoPlayerScreen screen = ContentScreens.open(host, item, 0, VideoPlayerScreen.class).get();
        assertTrue(ContentScreens.await(() -> screen.title.getText().toString().equals("Welcome to Drona")));
        System.out.println("DESC " + screen.description.getText() + " | dur " + screen.durationText.getText() + " | play " + screen.playButtonSection.getVisibility());
        screen.playButtonSection.performClick();
        ChoiceDialogBuilder choice = (ChoiceDialogBuilder) ShadowDialog.getLatestDialog();
        choice.getFirstButton().performClick();
        ContentScreens.await(() -> shadowOf(screen.videoView).getVideoURIString() != null);
        System.out.println("STREAM " + shadowOf(screen.videoView).getVideoURIString() + " container " + screen.videoViewContainer.getVisibility());
        screen.onBackPressed();
        System.out.println("after back container " + screen.videoViewContainer.getVisibility() + " finishing " + screen.isFinishing());
        app.download.DownloadEngineTest.bindEngine(screen.getApplication());
        screen.downloadSection.performClick();
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        System.out.println("FILTER " + filter + " showing " + filter.isShowing() + " url " + app.player.dialog.QualityDialog.currentUrl);
        filter.findViewById(com.cysaro.wipro.R.id.type).performClick();
        java.io.File video = new java.io.File(screen.getFilesDir() + "/dhq/Videos/1001.mp4");
        boolean done = ContentScreens.await(() -> video.exists() && dhq__.data.DownloadDatabase.getInstance().getProgress("1001") == 100);
        System.out.println("DOWNLOADED " + done + " size " + video.length() + " progress " + dhq__.data.DownloadDatabase.getInstance().getProgress("1001") + " saved " + dhq__.data.DownloadDatabase.getInstance().recordExists("1001", "saveToDownloads", "_cid"));
        System.out.println("contentUrl after " + screen.currentData.getContentUrl());
    }
}
