package com.cysaro.dronalite.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.cysaro.dronalite.Utils.Utils;

import app.net.ApiClient;

/**
 * Plays one audio item in the background with android.media.MediaPlayer. VideoPlayerScreen starts
 * it with the action "action.PLAY" and the extras "path" (a file or an address) and "cid", binds
 * to it and drives it through LocalBinder; Utils.stopMediaService stops it. Playback starts once
 * the player is prepared if play() was asked for before that; else the local broadcast
 * "action.PLAY" tells the screen, which then plays it. When the item ends, the local broadcast
 * "action.STOP" tells the screen.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private String cid = "";
    private String path;
    private boolean prepared;
    private boolean playWhenPrepared;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action.PLAY".equals(intent.getAction()) && intent.getStringExtra("path") != null) {
            String newCid = intent.getStringExtra("cid");
            open(intent.getStringExtra("path"), newCid == null ? "" : newCid);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Prepares the path of cid for playing, in place of what was loaded before. */
    public void open(String path, String cid) {
        releasePlayer();
        this.path = path;
        this.cid = cid;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path.startsWith("http") ? ApiClient.resolveUrl(this, path) : path);
            player.prepareAsync();
        } catch (Exception e) {
            Utils.logException(e, "open", "MediaPlayerService");
            releasePlayer();
            Utils.broadcastAction("action.STOP", this, null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (playWhenPrepared) {
            mediaPlayer.start();
        } else {
            Utils.broadcastAction("action.PLAY", this, null);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playWhenPrepared = false;
        Utils.broadcastAction("action.STOP", this, null);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Utils.logMessage("e", "MediaPlayerService", "error " + what + "/" + extra + " for " + path);
        releasePlayer();
        Utils.broadcastAction("action.STOP", this, null);
        return true;
    }

    public void play() {
        playWhenPrepared = true;
        if (player == null && path != null) {
            open(path, cid);
        } else if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops playing; play() starts the item again from its beginning. */
    public void stopPlayback() {
        playWhenPrepared = false;
        releasePlayer();
    }

    public void seekTo(int millis) {
        if (player != null && prepared) {
            player.seekTo(millis);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Audio keeps playing when its screen closes: the service then outlives the screen. */
    public boolean isPlayingInBackground() {
        return isPlaying();
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public String getCid() {
        return cid;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
