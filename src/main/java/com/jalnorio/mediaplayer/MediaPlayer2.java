package com.jalnorio.mediaplayer;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * MediaPlayer like interface with some enhancement:
 * <li>control which stream is enabled or not
 * <li>control playback speed
 * <li>return a view for adding to layout
 */
public interface MediaPlayer2 {

    /**
     * Playback states reported by getState().
     */
    enum State {
        Idle,
        Preparing,
        PreparingPaused,
        PrepareError,
        Prepared,
        Buffering,
        BufferingPaused,
        PLAYING,
        Paused,
        PlaybackCompleted
    }

    interface Listener {
        public void onPrepared(MediaPlayer2 player);

        public void onCompleted(MediaPlayer2 player);

        public void onError(MediaPlayer2 player, String msg);
    }

    /**
     * Every player created here is a MediaPlayerEngine.
     */
    public static final class Factory {
        public static MediaPlayer2 create(Context context, int bufferMinSec, int bufferMaxSec) {
            return new MediaPlayerEngine(context, bufferMinSec, bufferMaxSec);
        }

        public static MediaPlayer2 create(Context context) {
            // Defaults: 500 as bufferMinSec and 5000 as bufferMaxSec.
            return MediaPlayer2.Factory.create(context, 500, 5000);
        }
    }

    void setListener(Listener listener);

    void setDataSource(String path);

    void setStreamEnabled(int streamId, boolean enable);

    void setDisplay(SurfaceHolder sh);

    void prepareAsync();

    void start();

    void pause();

    void release();

    void setLooping(boolean looping);

    boolean isPlaying();

    /**
     * The position is in milliseconds, like getCurrentPosition().
     */
    void seekTo(long milliSecond);

    void setSpeed(double speed);

    State getState();

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();

    int getBufferPercentage();

    int getVideoWidth();

    int getVideoHeight();

    int getAudioSessionId();

    String[] getTrackNames();

    /**
     * Returned as Object so the interface does not fix a view type.
     */
    Object getView();
}
