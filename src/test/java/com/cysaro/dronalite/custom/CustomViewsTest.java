package com.cysaro.dronalite.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import dhq__.listeners.ScrollPositionListener;
import shared.listeners.ImeBackListener;

/** J24, J30: what the player and comment screens learn from their custom views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void backKeyOverTheKeyboardReportsTheTypedText() {
        EditTextBackEvent editText = new EditTextBackEvent(activity);
        final List<String> reported = new ArrayList<>();
        editText.setOnImeBackListener(new ImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent view, String text) {
                reported.add(text);
            }
        });
        editText.setText("draft comment");

        editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals(1, reported.size());
        assertEquals("draft comment", reported.get(0));
    }

    @Test
    public void scrollingReportsTheNewAndOldPosition() {
        MyCustomListView scrollView = new MyCustomListView(activity);
        final List<int[]> reported = new ArrayList<>();
        scrollView.setScrollPositionListener(new ScrollPositionListener() {
            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                reported.add(new int[] {left, top, oldLeft, oldTop});
            }
        });

        scrollView.onScrollChanged(0, 120, 0, 40);

        assertEquals(1, reported.size());
        assertArrayEquals(new int[] {0, 120, 0, 40}, reported.get(0));
    }

    @Test
    public void startAndPauseOfTheVideoAreReported() {
        CustomVideoView videoView = new CustomVideoView(activity);
        final List<String> reported = new ArrayList<>();
        videoView.setPlaybackListener(new CustomVideoView.PlaybackListener() {
            @Override
            public void onPause() {
                reported.add("pause");
            }

            @Override
            public void onPlay() {
                reported.add("play");
            }
        });

        videoView.start();
        videoView.pause();

        assertEquals(List.of("play", "pause"), reported);
    }
}
