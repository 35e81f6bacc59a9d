/*
 * A subclass of ExoPlayer's TextTrackRenderer with no behaviour of its own; it forwards the sample
 * source, text renderer and looper to the superclass.
 */
package com.jalnorio.mediaplayer;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;

/**
 * Renders the subtitles of the engine's video.
 */
class SubtitleRenderer extends TextTrackRenderer {
    SubtitleRenderer(MediaPlayerEngine engine, SampleSource source, TextRenderer textRenderer, Looper looper) {
        super(source, textRenderer, looper);
    }
}
