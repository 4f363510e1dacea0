/*
 * Reads the extras, sets up the completion and error listeners, then plays the local file if it
 * exists and streams otherwise. The error listener and stream() share the streaming flag: an error
 * on the local file switches once to the resolved encrytUrl, and an error while streaming, or with
 * no address, shows a message and closes the screen.
 */
package com.cysaro.dronalite.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;

import java.io.File;

import app.net.ApiClient;

/**
 * Full-screen player of a downloaded video (VideoPlayerScreen): plays the file at "path" under
 * its "title"; when the file can't be played, the item's own address ("encrytUrl") is streamed
 * instead. The screen closes when the video ends.
 */
public class VideoPlayerDialog extends AbstractAppPauseActivity {
    public String path = "", cid = "", uid = "", title = "", encrytUrl = "";
    public int position;
    public VideoView videoView;
    /**
     * Set by stream() and read by onError, so the fallback to the address is tried no more than
     * once.
     */
    public boolean streaming;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_player_dialog);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path", "");
            position = extras.getInt("position", -1);
            uid = extras.getString("uid", "");
            cid = extras.getString("cid", "");
            title = extras.getString("title", "");
            encrytUrl = extras.getString("encrytUrl", "");
        }
        ((TextView) findViewById(R.id.video_title)).setText(title);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A missing extra leaves encrytUrl as "", so there is nothing to fall back to and
                // the screen closes.
                if (!streaming && encrytUrl != null && !encrytUrl.isEmpty()) {
                    stream();
                } else {
                    Toast.makeText(VideoPlayerDialog.this, R.string.went_wrong_try_again, Toast.LENGTH_LONG).show();
                    finish();
                }
                // True marks the error as handled, so the VideoView shows no error dialog of its
                // own and the completion listener is not called.
                return true;
            }
        });
        // With no "path" extra the path is "", no such file exists, and playback goes straight to
        // streaming.
        if (new File(path).exists()) {
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            stream();
        }
    }

    public void stream() {
        streaming = true;
        videoView.setVideoURI(Uri.parse(ApiClient.resolveUrl(this, encrytUrl)));
        videoView.start();
    }

    @Override
    public void onPause() {
        // Pausing before the screen leaves keeps the sound from playing on behind other screens.
        videoView.pause();
        super.onPause();
    }
}
