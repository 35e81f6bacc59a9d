/*
 * Connects the FLV segment loader to ExoPlayer's SampleSource API. The constructor picks a
 * RangeSegmentLoader when the engine has a local source and a SegmentLoader otherwise, and starts
 * it at once, so fetching begins before prepare is first called. prepare scans the queued tags for
 * the AVC and AAC sequence headers to build the two track formats. readData then gives each track
 * its format once and afterwards drains that track's tag queue: AVC pictures become start-code
 * samples and AAC frames become raw samples, with their times rescaled around the base position.
 * Releasing the source cancels the loader.
 */
package com.jalnorio.mediaplayer;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.jalnorio.flv.AudioTag;
import com.jalnorio.flv.FlvTag;
import com.jalnorio.flv.VideoTag;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * The player's source of samples: it starts the segment loader at the base position and hands the
 * renderers the H.264 (track 0) and AAC (track 1) samples of the FLV tags the loader queues, with their
 * formats from the sequence headers. Times follow the engine's speed from the base position on.
 */
class FlvSampleSource implements SampleSource, SampleSource.SampleSourceReader {
    static final int VIDEO = 0;
    static final int AUDIO = 1;
    /**
     * Written over each 4-byte NAL length, and put in front of the SPS and PPS in the codec data.
     */
    private static final byte[] START_CODE = {0, 0, 0, 1};

    final long basePosition;
    final MediaPlayerEngine engine;
    final SegmentLoader segmentLoader;
    boolean videoEnabled = true;
    boolean audioEnabled = true;
    /**
     * Indexed by VIDEO and AUDIO; an entry stays null until readFormats finds that track's
     * sequence header.
     */
    private final MediaFormat[] formats = new MediaFormat[2];
    /**
     * Whether readData has handed over the track's format since the track was last enabled.
     */
    private final boolean[] formatSent = new boolean[2];

    FlvSampleSource(long basePosition, MediaPlayerEngine engine) {
        this.basePosition = basePosition;
        this.engine = engine;
        segmentLoader = engine.localSource != null
                ? new RangeSegmentLoader(this, engine, basePosition)
                : new SegmentLoader(this, engine, basePosition, !engine.isAutoPlay());
        segmentLoader.start();
    }

    /** The download speed, in bytes per second. */
    long getDownloadSpeed() {
        return segmentLoader.counter.getRate();
    }

    @Override
    public SampleSourceReader register() {
        return this;
    }

    /** Ready once the sequence headers of the streams the file has were read. */
    @Override
    public boolean prepare(long positionUs) {
        readFormats();
        // It also waits for the loader's hasVideoStart and hasAudioStart flags; a track that the
        // file header says is absent needs no format.
        return segmentLoader.hasVideoStart && segmentLoader.hasAudioStart
                && (formats[VIDEO] != null || !segmentLoader.header.hasVideo())
                && (formats[AUDIO] != null || !segmentLoader.header.hasAudio());
    }

    private void readFormats() {
        // Tags are only looked at, never removed, so readData later meets the sequence headers
        // again and skips them; once a format is set, later headers are ignored.
        for (Object tag : segmentLoader.videoTags) {
            VideoTag video = (VideoTag) tag;
            if (formats[VIDEO] == null && video.getCodecId() == 7 && video.getAvcPacketType() == 0) {
                formats[VIDEO] = videoFormat(video);
            }
        }
        for (Object tag : segmentLoader.audioTags) {
            AudioTag audio = (AudioTag) tag;
            if (formats[AUDIO] == null && audio.isSequenceHeader()) {
                // The AudioSpecificConfig is the data after the sound-format and packet-type
                // bytes, from index 13 up to 11 plus the data size; a 4-byte data part gives 2
                // config bytes.
                byte[] config = Arrays.copyOfRange(audio.frame, 13, 11 + audio.getDataSize());
                AacConfig aac = new AacConfig(config);
                List<byte[]> csd = new ArrayList<>();
                csd.add(config);
                // The raw config is the codec data, and channels and sample rate come from
                // AacConfig's parse of it; the duration is multiplied by 1000 because the format
                // takes microseconds.
                formats[AUDIO] = MediaFormat.createAudioFormat("1", "audio/mp4a-latm", MediaFormat.NO_VALUE,
                        MediaFormat.NO_VALUE, engine.getDuration() * 1000, aac.getChannelConfig(), aac.getSampleRate(), csd);
            }
        }
    }

    /** The format from an AVCDecoderConfigurationRecord: its first SPS and PPS as the codec data. */
    private MediaFormat videoFormat(VideoTag tag) {
        byte[] f = tag.frame;
        // The configuration record starts at 16, after the flags, packet type and composition
        // time; its sixth byte, index 21, is the SPS count, followed by the 2-byte SPS length. For
        // example, an SPS length of 25 takes bytes 24 to 48 and moves pos to 49, the PPS count
        // byte.
        int pos = 16 + 5;
        int spsLength = (f[pos + 1] & 0xff) << 8 | (f[pos + 2] & 0xff);
        byte[] sps = Arrays.copyOfRange(f, pos + 3, pos + 3 + spsLength);
        pos += 3 + spsLength;
        int ppsLength = (f[pos + 1] & 0xff) << 8 | (f[pos + 2] & 0xff);
        byte[] pps = Arrays.copyOfRange(f, pos + 3, pos + 3 + ppsLength);
        SpsParser size = new SpsParser(sps);
        List<byte[]> csd = new ArrayList<>();
        // The codec data carries start codes, the same form the samples take after annexB.
        csd.add(withStartCode(sps));
        csd.add(withStartCode(pps));
        return MediaFormat.createVideoFormat("0", "video/avc", MediaFormat.NO_VALUE, MediaFormat.NO_VALUE,
                engine.getDuration() * 1000, size.width, size.height, csd);
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] out = new byte[nal.length + 4];
        System.arraycopy(START_CODE, 0, out, 0, 4);
        System.arraycopy(nal, 0, out, 4, nal.length);
        return out;
    }

    @Override
    public int getTrackCount() {
        return formats.length;
    }

    @Override
    public MediaFormat getFormat(int track) {
        // A track with no known format yet gets a placeholder text format, so both track indexes
        // always return a format.
        return formats[track] != null ? formats[track]
                : MediaFormat.createTextFormat(String.valueOf(track), track == VIDEO ? "video/none" : "audio/none",
                MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, null);
    }

    @Override
    public void enable(int track, long positionUs) {
        // Enabling a track again makes readData send the format again before the next sample.
        formatSent[track] = false;
    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        // True when a tag is queued, meaning a read can return data now.
        return !(track == VIDEO ? segmentLoader.videoTags : segmentLoader.audioTags).isEmpty();
    }

    /** The sample time of a tag: its distance from the base position, scaled by the speed. */
    private long timeUs(long tagMs) {
        // Example: with base 10000 ms, tag 14000 ms and speed 2, the result is (2000 + 10000) ×
        // 1000 = 12000000 µs.
        return (long) (((tagMs - basePosition) / engine.getSpeed() + basePosition) * 1000);
    }

    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        if (!formatSent[track] && formats[track] != null) {
            formatSent[track] = true;
            formatHolder.format = formats[track];
            return FORMAT_READ;
        }
        Queue<?> tags = track == VIDEO ? segmentLoader.videoTags : segmentLoader.audioTags;
        FlvTag tag;
        while ((tag = (FlvTag) tags.poll()) != null) {
            // Each polled tag is taken off the loader's byte count, including the ones skipped
            // below, because it has left the queue.
            segmentLoader.addBytesLoaded(-tag.frame.length);
            if (track == VIDEO) {
                VideoTag video = (VideoTag) tag;
                // Sequence headers and other non-picture packets are dropped. Pictures before the
                // base position are kept only if they are keyframes, so decoding can start from a
                // keyframe before that position.
                if (video.getAvcPacketType() != 1 || (!video.isKeyframe() && video.getTimestamp() < basePosition)) {
                    continue;
                }
                // The payload starts at 16, past flags, packet type and composition time, and the
                // time used is decode time plus composition offset, which is the presentation
                // time.
                sample(sampleHolder, annexB(video.frame, 16, 11 + video.getDataSize()),
                        timeUs(video.getTimestamp() + video.getCompositionTime()));
            } else {
                AudioTag audio = (AudioTag) tag;
                if (audio.isSequenceHeader()) {
                    continue;
                }
                // Audio data starts at 13, past the sound-format byte and the packet type.
                sample(sampleHolder, Arrays.copyOfRange(audio.frame, 13, 11 + audio.getDataSize()), timeUs(audio.getTimestamp()));
            }
            return SAMPLE_READ;
        }
        // When the queue is empty, END_OF_STREAM is returned only after the loader has finished;
        // otherwise nothing is read this time.
        return segmentLoader.finished ? END_OF_STREAM : NOTHING_READ;
    }

    private static void sample(SampleHolder holder, byte[] data, long timeUs) {
        holder.data = ByteBuffer.wrap(data);
        holder.size = data.length;
        holder.timeUs = timeUs;
    }

    /** Length-prefixed NAL units from..to as start-code-prefixed ones. */
    private static byte[] annexB(byte[] frame, int from, int to) {
        byte[] out = Arrays.copyOfRange(frame, from, to);
        for (int pos = 0; pos + 4 <= out.length; ) {
            int length = (out[pos] & 0xff) << 24 | (out[pos + 1] & 0xff) << 16 | (out[pos + 2] & 0xff) << 8 | (out[pos + 3] & 0xff);
            System.arraycopy(START_CODE, 0, out, pos, 4);
            pos += 4 + length;
        }
        return out;
    }

    @Override
    public void seekToUs(long positionUs) {
        // a seek makes the engine build a new source at the new base position
    }

    @Override
    public long getBufferedPositionUs() {
        // The last tag time the loader saw, mapped to microseconds in the same way as sample
        // times.
        return timeUs(segmentLoader.lastTimestamp);
    }

    @Override
    public void disable(int track) {
    }

    @Override
    public void release() {
        segmentLoader.cancel();
    }
}
