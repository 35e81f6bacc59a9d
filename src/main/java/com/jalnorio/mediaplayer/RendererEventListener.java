package com.jalnorio.mediaplayer;

import android.media.MediaCodec;
import android.view.Surface;

class RendererEventListener implements com.a.a.a.aa.a_2
{
    final MediaPlayerEngine engine;

    RendererEventListener(MediaPlayerEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void a(int count, long elapsed)
    {
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
        // Size reports go to setVideoSize, which notifies each listener on the handler. The other
        // callbacks are ignored.
        this.engine.setVideoSize(width, height);
    }

    @Override
    public void a(Surface surface)
    {
    }

    @Override
    public void a(com.a.a.a.v.a_2 decoderCounters)
    {
    }

    @Override
    public void a(MediaCodec.CryptoException e)
    {
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        
    }
}
