/*
 * run loops until finished or stopped. It finishes a segment when position reaches the segment's
 * known size. Otherwise, while tags are less than 60 s ahead of playback and loaded bytes stay
 * under 80% of the frame cache capacity, it takes the current 1 MB block from the FrameCache or
 * fetches the missing range through the loader. Bytes go into the FlvTagReader, whose onHeader and
 * onTag callbacks write frames to the cache and queue tags. position is the byte offset within the
 * current segment, shared by read, run and tryStart.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.flv.FlvHeader;
import com.jalnorio.flv.FlvTag;
import com.jalnorio.flv.FlvTagReader;
import com.jalnorio.flv.FlvFormatException;
import com.jalnorio.flv.AudioTag;
import com.jalnorio.flv.ScriptTag;
import com.jalnorio.flv.VideoTag;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Streams the FLV segments of one quality level, hands each parsed tag to the frame cache and
 * queues it. After a seek it waits for the sequence headers and the keyframe table, then restarts
 * parsing at the keyframe at or before the seek time.
 */
class SegmentLoader extends LoaderThread implements FlvTagReader.FlvListener, StreamLoader.StreamReader {
    FlvSampleSource source;
    MediaPlayerEngine engine;
    Segment[] segments;
    int segIndex = 0;
    /**
     * Offset within the current segment of the next byte handed to the reader; it returns to 0 at
     * each new segment.
     */
    long position = 0;

    boolean finished = false;
    /**
     * True only for a start at a nonzero seek time; tryStart clears it after jumping to the
     * keyframe.
     */
    boolean needsSync = true;
    /**
     * Set by tryStart when it repositions; feeding loops stop on it, and isRunning returns false
     * while it is set so a stream read stops as well.
     */
    boolean ready = false;

    // set once the sequence headers have been seen after a seek
    boolean hasVideoStart = false;
    boolean hasAudioStart = false;
    FlvHeader header;
    ConcurrentLinkedQueue videoTags = new ConcurrentLinkedQueue();
    ConcurrentLinkedQueue audioTags = new ConcurrentLinkedQueue();

    /**
     * Timestamp of the last parsed tag in ms; run compares it with the playback position to decide
     * whether to load more.
     */
    long lastTimestamp = 0;
    FrameCache cache;
    /**
     * Total frame bytes written to the cache; run stops loading once it reaches 80% of the cache
     * capacity.
     */
    int bytesLoaded = 0;
    long seekTimeMs;

    // for parsing binary data
    FlvTagReader reader;
    ByteCounter counter = new ByteCounter();

    PlaylistInfo playlist;
    int level;
    String baseUrl;
    /**
     * Keyframe byte offsets and times from the script tag; times are in seconds from the segment
     * start, which is why tryStart subtracts the segment start before searching.
     */
    long[] frameOffsets = null;
    double[] frameTimes = null;

    public SegmentLoader(FlvSampleSource source, MediaPlayerEngine engine, long seekTimeMs, boolean suspended) {
        super(engine.getServerSelector(), engine.sharedServers, engine.services.getBlackList(), suspended);
        this.engine = engine;
        this.source = source;
        this.seekTimeMs = seekTimeMs;

        // Playback from zero needs no keyframe sync.
        if (seekTimeMs == 0) {
            needsSync = false;
        }

        segments = engine.getSegments();
        // Without segments the loader is marked finished and stopped, so run exits at once.
        if (segments == null) {
            finished = true;
            stopped = true;
        } else {
            playlist = engine.playlist;
            level = engine.getSelectedTrack();
            baseUrl = engine.getUrlValue();
            cache = engine.getFrameCache();
            segIndex = findIndex(seekTimeMs / 1000.0);
            openRequest();
        }
    }

    public synchronized void addBytesLoaded(int bytes){
        bytesLoaded += bytes;
    }

    @Override
    public void onTag(FlvTag tag) {
        if (stopped) return;

        tag.timestamp = Math.round(segments[segIndex].start * 1000);

        engine.frameCache.write(tag.frame, segments[segIndex].filename, tag.position, tag.getDataSize());

        addBytesLoaded(tag.frame.length);

        lastTimestamp = tag.getTimestamp();
        if (tag.getType() == 9) { // video tag
            VideoTag video = (VideoTag) tag;
            if (source.videoEnabled) {
                videoTags.offer(video);
            }
            // AVC sequence header
            if (video.getCodecId() == 7 && video.getAvcPacketType() == 0) {
                hasVideoStart = true;
                tryStart();
            }
        } else if (tag.getType() == 8) { // audio tag
            AudioTag audio = (AudioTag) tag;
            // Before the seek time only sequence headers are kept, so the decoder gets its config
            // without audio from before the seek point.
            if (audio.isSequenceHeader() || (audio.getTimestamp() >= seekTimeMs)) {
                if (source.audioEnabled) {
                    audioTags.offer(audio);
                }
                // AAC sequence header
                if (audio.getSoundFormat() == 10 && audio.isSequenceHeader()) {
                    hasAudioStart = true;
                    tryStart();
                }
            }
        } else if (tag.getType() == 18) { // script data tag
            ScriptTag script = (ScriptTag) tag;
            script.parseKeyframes();
            // A script tag without a keyframe table leaves the sync waiting for a later one.
            if (script.keyframeTimes != null) {
                frameTimes = script.keyframeTimes;
                frameOffsets = script.keyframeFilePositions;
                tryStart();
            }
        }
    }

    @Override
    public void onHeader(FlvHeader header) {
        this.header = header;
        // A stream that declares no audio or no video counts that sequence header as already seen,
        // so tryStart does not wait for it.
        if (!this.header.hasAudio()) {
            hasAudioStart = true;
        }
        if (!this.header.hasVideo()) {
            hasVideoStart = true;
        }
        engine.frameCache.write(this.header.frame, segments[segIndex].filename, 0, true);
    }

    /**
     * Runs after every event the sync needs. With seekTimeMs 95000, a segment starting at 90 s and
     * frameTimes [0, 2, 4, 6], it searches for 5.0, picks index 2 and restarts parsing at
     * frameOffsets[2].
     */
    boolean tryStart() {
        if (needsSync && hasAudioStart && hasVideoStart && frameTimes != null) {
            int valueIndex = findValueIndex(seekTimeMs / 1000.0 - segments[segIndex].start);
            ready = true;
            position = frameOffsets[valueIndex];
            openRequest();
            needsSync = false;
            return true;
        }
        return false;
    }

    // time is sec
    // find the largest index of segment whose start time <= specified time
    public int findIndex(double seconds) {
        // Rounding mid up keeps the loop from stalling when end is start + 1. With starts [0, 10,
        // 20] and 15 s, mid 1 moves start to 1, mid 2 moves end to 1, and 1 is returned. A time
        // before every start returns 0.
        int start = 0;
        int end = segments.length - 1;
        while (start < end) {
            int mid = (start + end + 1) / 2; // make sure middle index is greater than start
            if (segments[mid].start == seconds) return mid;

            if (segments[mid].start > seconds) {
                end = mid - 1;
            } else if (segments[mid].start < seconds) {
                start = mid;
            }
        }
        return start;
    }

    // time is sec
    int findValueIndex(double seconds) {
        // Same search over frameTimes: the largest keyframe whose time is at or before the given
        // seconds, or 0 when all are later.
        int start = 0;
        int end = frameTimes.length - 1;
        while (start < end) {
            int mid = (start + end + 1) / 2;
            if (frameTimes[mid] == seconds) return mid;

            if (frameTimes[mid] > seconds) {
                end = mid - 1;
            } else if (frameTimes[mid] < seconds) {
                start = mid;
            }
        }
        return start;
    }

    /**
     * A new reader starting at position drops any bytes still buffered in the old one.
     */
    private void openRequest() {
        reader = new FlvTagReader(position);
        reader.setListener(this);
    }

    @Override
    public void finishSegment() {
        // Stores the real byte length, so a later pass over this segment finishes when position
        // reaches it.
        segments[segIndex].size = position;
        segIndex++;
        if (segIndex >= segments.length) {
            finished = true;
        }
        position = 0;
        openRequest();
    }

    @Override
    public int read(InputStream input) throws IOException {
        // Reads at most 1024 bytes, or less when the reader buffer has less free space; -1 is
        // passed back without touching any state.
        int readLen = input.read(reader.buffer, reader.bufferOffset, Math.min(1024, reader.buffer.length - reader.bufferOffset));
        if (readLen != -1) {
            position += readLen;
            reader.bufferOffset += readLen;
            counter.add(readLen);
            flushBuffer();
        }
        return readLen;
    }

    @Override
    public boolean isRunning() {
        return !ready;
    }

    void flushBuffer() {
        try {
            reader.feed();
        } catch (FlvFormatException e) {
            Log.e("JalnorioMediaPlayer",Log.getStackTraceString(e));
            fail();
        }
    }

    void fail() {
        finished = true;
        cancel();
    }

    void fetchRange(int availbytes) throws IOException, InterruptedException {
        // While paused nothing is requested; run loops back after the one-second sleep.
        if (paused) {
            Thread.sleep(1000);
        } else {
            ready = false;
            // The range is inclusive, so availbytes 1000 at position 0 requests bytes 0 to 999.
            loader.loadRange(this, playlist, level, segIndex, baseUrl, position, position + availbytes - 1);
        }
    }

    @Override
    public void run() {
        while (!finished && !stopped) {
            try {
                if (position == segments[segIndex].size) {
                    finishSegment();
                } else if (engine.getCurrentPosition() + 60000 > lastTimestamp
                        && bytesLoaded < 0.8 * engine.frameCache.capacity) {
                    // Integer division already floors, so position 2500000 gives block 2 and
                    // rangeEnd 3145727, the last byte of that 1 MB block.
                    long rangeEnd = (long) Math.floor(position / 1048576L) * 1048576L + 1048576L - 1L;

                    // read from local cache up to the end of the current 1 MB block
                    DataChunk chunk = cache.readRange(segments[segIndex].filename, position, rangeEnd);

                    // Without cached data, chunk.lastByte serves as the inclusive end offset of
                    // the range to fetch.
                    if (chunk.data != null) {
                        // The first chunk.offset bytes of data are skipped; copying starts at that
                        // index.
                        int availbytes = chunk.data.length - chunk.offset;
                        while (availbytes > 0) {
                            // When the chunk has the reader buffer's length and its unread part
                            // exactly fills the reader's free space, the chunk array itself
                            // becomes the buffer instead of being copied.
                            if (reader.buffer.length == chunk.data.length
                                    && reader.bufferOffset + availbytes == reader.buffer.length) {
                                position += availbytes;
                                reader.buffer = chunk.data;
                                reader.bufferOffset = chunk.data.length;
                                availbytes = 0;
                            } else {
                                int len = Math.min(availbytes, reader.buffer.length - reader.bufferOffset);
                                // On the first pass the copy starts at chunk.offset, since
                                // availbytes begins as the length minus that offset.
                                System.arraycopy(chunk.data, chunk.data.length - availbytes, reader.buffer, reader.bufferOffset, len);
                                availbytes -= len;
                                reader.bufferOffset += len;
                                position += len;
                            }
                            ready = false;
                            flushBuffer();
                            if (ready || stopped) {
                                break;
                            }
                        }
                    } else {
                        // Fetches from position through chunk.lastByte inclusive: position 100 and
                        // lastByte 1048575 request 1048476 bytes.
                        fetchRange((int) (chunk.lastByte - position + 1));
                    }

                } else {
                    sleep(1000);
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop re-checks finished and stopped before
                // going on.
                Log.d("JalnorioMediaPlayer",Log.getStackTraceString(e));
            } catch (Exception e) {
                // Any other error fails the loader, which ends the loop.
                Log.e("JalnorioMediaPlayer",Log.getStackTraceString(e));
                fail();
            }
        }
    }
}
