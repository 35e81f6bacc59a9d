/*
 * Captures the engine, one listener and one subtitle text when built, so the text can be delivered
 * later by whichever handler runs it.
 */
package com.jalnorio.mediaplayer;

/**
 * Runs on the engine handler and delivers one subtitle text to one listener.
 */
class SubtitleNotifier implements Runnable
{
    final MediaPlayerEngine engine;
    final MediaPlayer2.Listener listener;
    final String text;

    SubtitleNotifier(MediaPlayerEngine engine, MediaPlayer2.Listener listener, String text)
    {
        this.engine = engine;
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run()
    {
        this.listener.onSubtitle(this.engine, this.text);
    }
}
