/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** Hands each text sample to the text renderer as one cue, on the given looper. */
public class TextTrackRenderer extends SampleSourceTrackRenderer {
    private final TextRenderer textRenderer;
    private final Handler handler;

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
        super(source);
        this.textRenderer = textRenderer;
        // A null looper posts to the main thread here; ExoPlayer instead calls onCues directly on
        // its own rendering thread.
        this.handler = new Handler(textRendererLooper == null ? Looper.getMainLooper() : textRendererLooper);
    }

    @Override
    protected boolean handlesTrack(MediaFormat format) {
        return format.mimeType != null && (format.mimeType.startsWith("text/") || format.mimeType.startsWith("application/"));
    }

    @Override
    protected void onSampleRendered(SampleHolder sample) {
        byte[] bytes = new byte[sample.size];
        sample.data.position(0);
        sample.data.get(bytes, 0, sample.size);
        // The raw UTF-8 bytes become the text unparsed, where ExoPlayer decodes the subtitle
        // format first.
        final List<Cue> cues = Collections.singletonList(new Cue(new String(bytes, StandardCharsets.UTF_8)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                textRenderer.onCues(cues);
            }
        });
    }
}
