package com.jalnorio.mediaplayer;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * MediaPlayer like interface with some enhancement:
 * <li>control which quality track plays
 * <li>control playback speed
 * <li>return its data source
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
        public void onStateChanged(MediaPlayer2 player);

        public void onVideoSizeChanged(MediaPlayer2 player);

        public void onSubtitle(MediaPlayer2 player, String text);
    }

    /**
     * Every player created here is a MediaPlayerEngine.
     */
    public static final class Factory {
        public static MediaPlayer2 create(Context context, int minBufferMs, int minRebufferMs) {
            return new MediaPlayerEngine(context, minBufferMs, minRebufferMs);
        }

        public static MediaPlayer2 create(Context context) {
            // Defaults: 500 ms as minBufferMs and 5000 ms as minRebufferMs.
            return MediaPlayer2.Factory.create(context, 500, 5000);
        }
    }

    void setListener(Listener listener);

    void setDataSource(String path);

    void selectTrack(int index, boolean persist);

    void setDisplay(SurfaceHolder sh);

    void prepareAsync();

    void start();

    void pause();

    void release();

    void setAutoPlay(boolean autoPlay);

    boolean isPlaying();

    /**
     * The position is in milliseconds, like getCurrentPosition().
     */
    void seekTo(long milliSecond);

    void setSpeed(double speed);

    State getState();

    long getCurrentPosition();

    long getDuration();

    long getDownloadSpeed();

    int getVideoHeight();

    int getBufferPercentage();

    int getSelectedTrack();

    int getVideoWidth();

    String[] getTrackNames();

    /**
     * The url, or the CachingMediaPlayer of a local download; returned as Object so the interface
     * does not fix its type.
     */
    Object getDataSource();
}
