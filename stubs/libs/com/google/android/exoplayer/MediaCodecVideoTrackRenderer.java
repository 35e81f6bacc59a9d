/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;
    private Surface surface;
    private boolean drawn;
    /** The time of the first sample this renderer showed, or -1 before one: where its playback began. */
    public long firstRenderedTimeUs = -1;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, int videoScalingMode,
            long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        // The context, scaling mode, joining time and dropped-frame count are all ignored; the
        // library uses them and calls onDroppedFrames, which nothing here does.
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected boolean handlesTrack(MediaFormat format) {
        return format.mimeType != null && format.mimeType.startsWith("video/");
    }

    @Override
    protected void onFormat(final MediaFormat format) {
        if (eventHandler != null && eventListener != null && format.width > 0) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Rotation 0 and ratio 1 are fixed here; the library takes both from the
                    // format.
                    eventListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
            });
        }
    }

    @Override
    protected void onSampleRendered(SampleHolder sample) {
        if (firstRenderedTimeUs < 0) {
            firstRenderedTimeUs = sample.timeUs;
        }
        if (surface != null && !drawn && eventHandler != null && eventListener != null) {
            drawn = true;
            final Surface drawnSurface = surface;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrawnToSurface(drawnSurface);
                }
            });
        }
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
            drawn = false;
        }
    }
}
