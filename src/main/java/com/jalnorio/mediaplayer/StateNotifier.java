/*
 * Posted once per listener by updateState; it tells one listener that the engine's state changed,
 * and the listener reads the current state from the engine.
 */
package com.jalnorio.mediaplayer;

class StateNotifier implements Runnable
{
    final MediaPlayerEngine engine;
    final MediaPlayer2.Listener listener;

    StateNotifier(MediaPlayerEngine engine, MediaPlayer2.Listener listener)
    {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        this.listener.onStateChanged(this.engine);
    }
}
