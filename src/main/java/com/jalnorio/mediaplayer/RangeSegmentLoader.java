/*
 * Feeds a SegmentLoader from the local download cache instead of the network. fetchRange reads up
 * to 100 KB at the current position through readAt and pushes it into the FLV reader. readAt's -1
 * ends the segment; -2 means wait a second while the download is running, or fail otherwise.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.download.DownloadState;

import java.io.IOException;

class RangeSegmentLoader extends SegmentLoader {
    CachingMediaPlayer fileSource;

    public RangeSegmentLoader(FlvSampleSource source, MediaPlayerEngine engine, long seekTimeMs) {
        super(source, engine, seekTimeMs, false);
        fileSource = engine.localSource;
    }

    @Override
    void fetchRange(int availbytes) throws IOException, InterruptedException {
        byte[] buffer = new byte[Math.min(100 * 1024, availbytes)];
        int readLen = fileSource.readAt(segments[segIndex].filename, buffer, 0, buffer.length, position);
        if (!stopped) {
            int readBytes = readLen;
            // Stops early when a seek sync sets ready, because tryStart has moved position to a
            // keyframe and replaced the reader, so the rest of this buffer no longer applies.
            while (readBytes > 0) {
                int len = Math.min(readBytes, this.reader.buffer.length - this.reader.bufferOffset);
                System.arraycopy(buffer, readLen - readBytes, this.reader.buffer, this.reader.bufferOffset, len);
                readBytes -= len;
                this.reader.bufferOffset += len;
                position += len;
                ready = false;
                flushBuffer();
                if (ready || stopped) {
                    break;
                }
            }
            if (!stopped) {
                if (readLen == -1) {
                    finishSegment();
                } else if (readLen < -1) {
                    if (fileSource.getState() != DownloadState.Running) {
                        fail();
                    } else {
                        sleep(1000);
                    }
                }
            }
        }
    }
}
