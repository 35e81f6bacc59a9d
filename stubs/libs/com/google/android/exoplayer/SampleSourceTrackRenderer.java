/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer;

/**
 * Reads the first track of its source that it handles. A sample counts as rendered once the clock passes its
 * time; the renderer is ready while it holds the next sample, and ended at the end of the stream.
 */
public abstract class SampleSourceTrackRenderer extends TrackRenderer {
    private final SampleSource.SampleSourceReader source;
    private final MediaFormatHolder formatHolder = new MediaFormatHolder();
    private final SampleHolder sampleHolder = new SampleHolder();
    private int track = -1;
    private boolean pending;
    private boolean ended;

    public SampleSourceTrackRenderer(SampleSource source) {
        this.source = source.register();
    }

    protected abstract boolean handlesTrack(MediaFormat format);

    /** A format was read from the track. */
    protected void onFormat(MediaFormat format) {
    }

    /** A sample's time has come. */
    protected void onSampleRendered(SampleHolder sample) {
    }

    @Override
    protected boolean prepare(long positionUs) {
        if (!source.prepare(positionUs)) {
            return false;
        }
        // Enables only the first handled track of one source; the library's renderer gathers the
        // handled tracks from all its sources.
        for (int i = 0; i < source.getTrackCount() && track < 0; i++) {
            if (handlesTrack(source.getFormat(i))) {
                track = i;
                source.enable(i, positionUs);
            }
        }
        ended = track < 0;
        return true;
    }

    @Override
    protected void doSomeWork(long positionUs) {
        if (track < 0 || ended) {
            return;
        }
        // Its result is ignored here, while the library uses it to tell whether the source can go
        // on.
        source.continueBuffering(track, positionUs);
        while (true) {
            if (pending) {
                if (sampleHolder.timeUs > positionUs) {
                    return;
                }
                onSampleRendered(sampleHolder);
                pending = false;
            }
            int result = source.readData(track, positionUs, formatHolder, sampleHolder);
            if (result == SampleSource.FORMAT_READ) {
                onFormat(formatHolder.format);
            } else if (result == SampleSource.SAMPLE_READ) {
                pending = true;
            } else {
                ended = result == SampleSource.END_OF_STREAM;
                return;
            }
        }
    }

    @Override
    protected boolean isReady() {
        return pending;
    }

    @Override
    protected boolean isEnded() {
        return ended;
    }

    @Override
    protected void seekTo(long positionUs) {
        pending = false;
        ended = track < 0;
        source.seekToUs(positionUs);
    }

    @Override
    protected long getBufferedPositionUs() {
        return source.getBufferedPositionUs();
    }

    @Override
    protected void release() {
        if (track >= 0) {
            source.disable(track);
        }
        source.release();
    }
}
