package com.jalnorio.mediaplayer;

class EngineEventListener implements com.a.a.a.m.c_2
{
    final MediaPlayerEngine engine;

    EngineEventListener(MediaPlayerEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void a(boolean playWhenReady, int state)
    {
        // Listeners are told only when the derived state actually changed.
        this.engine.updateState();
    }

    @Override
    public void a() {
        
    }

    @Override
    public void a(com.a.a.a.l error) {
        
    }
}
