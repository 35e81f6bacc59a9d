/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/** One track holding one sample: the whole of the data at a URI, loaded when the reader is prepared. */
public class SingleSampleSource implements SampleSource, SampleSource.SampleSourceReader {
    private final Uri uri;
    private final DataSource dataSource;
    private final MediaFormat format;
    private byte[] sample;
    private int state;

    public SingleSampleSource(Uri uri, DataSource dataSource, MediaFormat format) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.format = format;
    }

    @Override
    public SampleSourceReader register() {
        return this;
    }

    @Override
    public boolean prepare(long positionUs) {
        if (sample == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try {
                // Loads the whole URI synchronously on the caller's thread, which here is the main
                // one; the library loads it on a background loader.
                dataSource.open(new DataSpec(uri));
                for (int n; (n = dataSource.read(buffer, 0, buffer.length)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                dataSource.close();
            } catch (IOException e) {
                // A failed read only returns false, so the player retries on its next tick and the
                // error is never reported; the library surfaces load errors to the player.
                return false;
            }
            sample = out.toByteArray();
        }
        return true;
    }

    @Override
    public int getTrackCount() {
        return 1;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return format;
    }

    @Override
    public void enable(int track, long positionUs) {
        state = 0;
    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        return true;
    }

    /** The format first, then the sample, then the end of the stream. */
    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        switch (state++) {
            case 0:
                formatHolder.format = format;
                return FORMAT_READ;
            case 1:
                sampleHolder.data = ByteBuffer.wrap(sample);
                sampleHolder.size = sample.length;
                sampleHolder.timeUs = 0;
                return SAMPLE_READ;
            default:
                state = 2;
                return END_OF_STREAM;
        }
    }

    @Override
    public void seekToUs(long positionUs) {
        state = 1;
    }

    @Override
    public long getBufferedPositionUs() {
        return Long.MAX_VALUE;
    }

    @Override
    public void disable(int track) {
    }

    @Override
    public void release() {
    }
}
