/*
 * Drives MediaPlayerService through Robolectric's media player shadow on a simulated clock. The
 * tests register a local receiver for action.STOP, start the service with a path and cid, and bind
 * to it for direct control. One test prepares 90 s of audio, plays, seeks, pauses and resumes, and
 * then lets the item run out, which must broadcast exactly one stop. It then plays again and stops
 * playback, which returns the position to zero. The other test makes opening the path fail, which
 * must also broadcast a stop.
 */
package com.cysaro.dronalite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's audio: the service plays the path it is started with once prepared, pauses, seeks,
 * tells the screen when the item ends and stops on Utils' request.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    /** The stop broadcasts the screen hears from now on. */
    static List<String> stopsHeard() {
        // The list grows as stops arrive; broadcasts sent before this call are not in it.
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("action.STOP"));
        return heard;
    }

    @Test
    public void playsTheGivenPathUntilItEnds() {
        String path = "/sdcard/dhq/Audios/1003.mp3";
        // The shadow gives this path 90 000 ms of audio and takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 100));
        List<String> heard = stopsHeard();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class)
                .setAction("action.PLAY").putExtra("path", path).putExtra("cid", "1003");
        // The start command hands the service the path and cid in the PLAY intent.
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, start).create().startCommand(0, 1);
        // Binding returns the LocalBinder, which gives the service instance for direct calls.
        MediaPlayerService service = ((MediaPlayerService.LocalBinder) controller.get().onBind(start)).getService();
        service.play();
        // 200 ms covers the 100 ms preparation, so playback has begun before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("1003", service.getCid());
        assertTrue(service.isPlaying());
        assertEquals(90000, service.getDuration());

        // Seeking to 30 000 ms leaves 60 000 ms of the 90 000 to play.
        service.seekTo(30000);
        service.pause();
        assertFalse(service.isPlaying());
        service.play();
        assertTrue(service.isPlaying());
        // 70 000 ms is more than the 60 000 ms left, so the item ends and exactly one stop is
        // broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(70000));
        assertEquals("[action.STOP]", heard.toString());

        // After the item has ended, play starts it again.
        service.play();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(service.isPlaying());
        service.stopPlayback();
        assertFalse(service.isPlaying());
        // Stopping playback returns the position to 0.
        assertEquals(0, service.getCurrentPosition());
    }

    @Test
    public void aPathThatCannotBeOpenedTellsTheScreenItStopped() {
        String path = "/sdcard/dhq/Audios/1004.mp3";
        // Opening this path throws FileNotFoundException, so the item can never be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        List<String> heard = stopsHeard();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class)
                .setAction("action.PLAY").putExtra("path", path).putExtra("cid", "1004");
        Robolectric.buildService(MediaPlayerService.class, start).create().startCommand(0, 1);
        // Running the main looper delivers the stop broadcast sent after the failed open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[action.STOP]", heard.toString());
    }
}
