/*
 * Holds the engine and one listener until it is run, and then calls that listener's
 * onVideoSizeChanged with the engine.
 */
package com.jalnorio.mediaplayer;

/**
 * Posted once per listener from setVideoSize, so it runs on the main looper.
 */
class VideoSizeNotifier implements Runnable
{
    final MediaPlayerEngine engine;
    final MediaPlayer2.Listener listener;

    VideoSizeNotifier(MediaPlayerEngine engine, MediaPlayer2.Listener listener)
    {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        this.listener.onVideoSizeChanged(this.engine);
    }
}
