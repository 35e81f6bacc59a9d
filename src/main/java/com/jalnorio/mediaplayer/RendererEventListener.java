/*
 * Receives video renderer events on the engine's handler and acts only on size changes. Width and
 * height go to setVideoSize, which updates keep-screen-on and notifies listeners; dropped frames,
 * surface draws, decoder setup and errors are ignored.
 */
package com.jalnorio.mediaplayer;

import android.media.MediaCodec;
import android.view.Surface;

class RendererEventListener implements com.google.android.exoplayer.MediaCodecVideoTrackRenderer.EventListener
{
    final MediaPlayerEngine engine;

    RendererEventListener(MediaPlayerEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void onDroppedFrames(int count, long elapsed)
    {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
        // Rotation and pixel aspect ratio are discarded.
        this.engine.setVideoSize(width, height);
    }

    @Override
    public void onDrawnToSurface(Surface surface)
    {
    }

    @Override
    public void onDecoderInitializationError(com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException e)
    {
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e)
    {
    }

    @Override
    public void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        
    }
}
