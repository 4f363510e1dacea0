/*
 * Robolectric tests of the video and audio player screen against a local backend. The long test
 * streams item 1001 and closes the player with back. It then downloads the video in a chosen
 * quality, expects the bytes on disk to match the served file and plays it from the file. After
 * the file is deleted, it expects a refusal and a progress of -1. A second test presses back
 * before the stream URI is set. The audio test binds the screen to a MediaPlayerService built by
 * hand and runs its PLAY command itself. Playback is then simulated through ShadowMediaPlayer.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.download.DownloadEngineTest;
import app.net.ApiClient;
import backend.BackendServer;
import dhq__.data.DownloadDatabase;
import dhq__.dialogs.ChoiceDialogBuilder;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/** A video from the feed streamed, downloaded in the chosen quality and played from the file; an audio item played. */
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
    public void aVideoIsStreamedDownloadedInTheChosenQualityAndPlayedFromItsFileUntilTheFileIsGone() throws Exception {
        synchronized (server.data) {
            // A separate web link is set under the backend's lock so the test can later check that
            // choosing a quality leaves it alone.
            server.find("content", "cid", "1001").put("contentUrl", "https://drona.example/watch/1001");
        }
        DataVO item = ContentScreens.fromFeed(host, "11", "1001");
        VideoPlayerScreen screen = ContentScreens.open(host, item, 0, VideoPlayerScreen.class).get();
        // The screen's details load asynchronously, so the test waits for the fetched title.
        assertTrue(ContentScreens.await(() -> screen.title.getText().toString().equals("Welcome to Drona")));

        screen.playButtonSection.performClick();
        ((ChoiceDialogBuilder) ShadowDialog.getLatestDialog()).getFirstButton().performClick();
        assertTrue(ContentScreens.await(() -> shadowOf(screen.videoView).getVideoURIString() != null));
        // The stream is the backend's file, resolved against its base URL.
        assertEquals(server.baseUrl() + "/files/welcome.mp4", shadowOf(screen.videoView).getVideoURIString());
        screen.onBackPressed();
        // Back closes the player, hiding the video container.
        assertEquals(View.GONE, screen.videoViewContainer.getVisibility());

        // The download engine is bound first, so the download can start from the dialog.
        DownloadEngineTest.bindEngine(screen.getApplication());
        screen.downloadSection.performClick();
        // Tapping the dialog's type view picks the quality to download.
        ShadowDialog.getLatestDialog().findViewById(R.id.type).performClick();
        // The download is stored as <files>/dhq/Videos/<cid>.mp4.
        File video = new File(screen.getFilesDir() + "/dhq/Videos/1001.mp4");
        assertTrue(ContentScreens.await(() -> DownloadDatabase.getInstance().getProgress("1001") == 100));
        // The file on disk is as long as the served bytes, so the whole file arrived.
        assertEquals(server.fileBytes("welcome.mp4").length, video.length());
        assertTrue(DownloadDatabase.getInstance().recordExists("1001", "saveToDownloads", "_cid"));
        // The quality picked leaves the item's own link, which share and open-in-web use.
        assertEquals("https://drona.example/watch/1001", screen.currentData.getContentUrl());

        // External storage is reported as mounted before the next play; that tap must open
        // VideoPlayerDialog with the downloaded file's path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.playButtonSection.performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerDialog.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), player.getStringExtra("path"));

        // With the file deleted, playing shows the content-deleted message and resets the stored
        // progress to -1.
        assertTrue(video.delete());
        screen.playButtonSection.performClick();
        Intent refusal = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.content_deleted_by_user), refusal.getStringExtra("description"));
        assertEquals(-1, DownloadDatabase.getInstance().getProgress("1001"));
    }

    @Test
    public void backBeforeTheStreamArrivesLeavesFullScreen() throws Exception {
        DataVO item = ContentScreens.fromFeed(host, "11", "1001");
        VideoPlayerScreen screen = ContentScreens.open(host, item, 0, VideoPlayerScreen.class).get();
        assertTrue(ContentScreens.await(() -> screen.title.getText().toString().equals("Welcome to Drona")));

        screen.playButtonSection.performClick();
        ((ChoiceDialogBuilder) ShadowDialog.getLatestDialog()).getFirstButton().performClick();
        // Back comes straight after choosing to stream, with no wait for the video URI.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.videoViewContainer.getVisibility());
        // Back restores the top bar as well as hiding the player.
        assertEquals(View.VISIBLE, screen.topBarSection.getVisibility());
    }

    @Test
    public void anAudioItemShowsItsTextAndPlaysOnceItsStreamIsReady() throws Exception {
        // Item 1003 is opened at position 1 and loads the audio's title and text.
        DataVO item = ContentScreens.fromFeed(host, "11", "1003");
        VideoPlayerScreen screen = ContentScreens.open(host, item, 1, VideoPlayerScreen.class).get();
        assertTrue(ContentScreens.await(() -> screen.title.getText().toString().equals("Weekly Podcast 4")));
        assertEquals("Quarter close in fifteen minutes.", screen.description.getText().toString());

        // The service the screen starts and binds to, as Android would run it.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        // Binding to the service gives the screen the binder of the service built above.
        shadowOf(screen.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(screen, MediaPlayerService.class), service.get().onBind(null));
        screen.playButtonSection.performClick();
        ((ChoiceDialogBuilder) ShadowDialog.getLatestDialog()).getSecondButton().performClick();
        Intent play = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals("action.PLAY", play.getAction());
        // The resolved stream URL is registered with a 90000 ms duration and a 300 ms preparation
        // delay, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiClient.resolveUrl(screen, play.getStringExtra("path"))),
                new ShadowMediaPlayer.MediaInfo(90000, 300));
        // The service's start command is run by hand with the intent the screen sent.
        service.get().onStartCommand(play, 0, 1);
        // Buffering is hidden once the stream is prepared, and the service then reports that it is
        // playing.
        assertTrue(ContentScreens.await(() -> screen.audioBuffering.getVisibility() == View.GONE));
        assertTrue(service.get().isPlaying());
        service.destroy();
    }
}
