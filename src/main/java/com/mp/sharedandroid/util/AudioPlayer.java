/*
 * Plays one audio URL at a time through a single shared MediaPlayer, as a toggle. Each play() call
 * first releases any current player and tells the previous callback onStop, then either starts the
 * new URL or, if it equals the URL playing, just stops. Completion releases the player and reports
 * onComplete.
 */
package com.mp.sharedandroid.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

/**
 *音乐播放器
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {

    private String currentUrl;
    private MediaPlayer player;
    private static AudioPlayer instance;

    static {
        instance = new AudioPlayer();
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    private void startPlayback(String url) {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins only once asynchronous preparation finishes, so play() reports
                // onStart before audio is actually heard.
                player.start();
            }
        });
        try {
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void resetState() {
        releasePlayer();
        if (callback != null) {
            callback.onStop();
            callback = null;
        }
    }

    private PlaybackCallback callback;

    /**
     * Playing the same url again stops it instead of restarting.
     */
    public void play(String url, PlaybackCallback callback) {
        resetState();
        this.callback = callback;
        // TextUtils.equals treats two nulls as equal, so play(A), play(A), play(A) gives start,
        // stop, start, and play(null) with nothing playing starts nothing.
        if (TextUtils.equals(currentUrl, url)) {
            currentUrl = null;
        } else {
            currentUrl = url;
            startPlayback(currentUrl);
            if (callback != null) callback.onStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        releasePlayer();
        currentUrl = null;
        // The callback is kept here, so the next play() still calls its onStop via resetState.
        if (callback != null) callback.onComplete();
    }

    public static interface PlaybackCallback {
        public void onStart();
        public void onStop();
        public void onComplete();
    }

}
