package com.jalnorio.mediaplayer;

/**
 * Runs on the engine handler and delivers one error message to one listener.
 */
class ErrorNotifier implements Runnable
{
    final MediaPlayerEngine engine;
    final MediaPlayer2.Listener listener;
    final String message;

    ErrorNotifier(MediaPlayerEngine engine, MediaPlayer2.Listener listener, String message)
    {
        this.engine = engine;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run()
    {
        this.listener.onError(this.engine, this.message);
    }
}
