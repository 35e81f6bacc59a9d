/*
 * Forwards ExoPlayer playback-state changes to the engine's updateState, which tells listeners
 * only when the mapped state differs; play-when-ready commits and player errors are ignored.
 */
package com.jalnorio.mediaplayer;

class EngineEventListener implements com.google.android.exoplayer.ExoPlayer.Listener
{
    final MediaPlayerEngine engine;

    EngineEventListener(MediaPlayerEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state)
    {
        this.engine.updateState();
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        
    }

    @Override
    public void onPlayerError(com.google.android.exoplayer.ExoPlaybackException error) {
        
    }
}
