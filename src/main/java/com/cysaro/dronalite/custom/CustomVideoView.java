package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback is started or paused, whether by the app or by
 * the media controller's buttons.
 */
public class CustomVideoView extends VideoView {

    public interface PlaybackListener {
        void onPause();

        void onPlay();
    }

    private PlaybackListener playbackListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playbackListener != null) {
            playbackListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (playbackListener != null) {
            playbackListener.onPause();
        }
    }
}
