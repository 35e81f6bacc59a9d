/*
 * Keeps frames in a TreeMap per file, keyed by offset, so that a byte position finds its frame
 * with a floor lookup. Every unpinned frame is also kept in an access-ordered LinkedHashMap under
 * "file@offset", so eviction starts from the frame used longest ago. size counts every stored
 * frame, pinned ones included, and each write evicts until the total is under capacity or only
 * pinned frames remain. All entry points synchronize on the cache.
 */
package com.jalnorio.mediaplayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The playback buffer: FLV frames kept in memory by segment file name and file offset, so that a seek
 * back reads them again without the network. Past its capacity the frames used longest ago go first;
 * pinned frames (file headers) stay.
 */
class FrameCache {
    final int capacity;
    private int size;
    private final Map<String, TreeMap<Long, byte[]>> files = new HashMap<>();
    /** Frames by "file@offset", oldest use first. */
    private final LinkedHashMap<String, byte[]> lru = new LinkedHashMap<>(16, 0.75f, true);

    FrameCache(int capacity) {
        this.capacity = capacity;
    }

    /** Keeps a tag frame that starts at offset in the file; dataSize is the tag's payload size. */
    synchronized void write(byte[] frame, String filename, long offset, int dataSize) {
        put(frame, filename, offset, false);
    }

    /** Keeps a frame; a pinned one is never dropped. */
    synchronized void write(byte[] frame, String filename, int offset, boolean pinned) {
        put(frame, filename, offset, pinned);
    }

    private void put(byte[] frame, String filename, long offset, boolean pinned) {
        TreeMap<Long, byte[]> frames = files.get(filename);
        if (frames == null) {
            frames = new TreeMap<>();
            files.put(filename, frames);
        }
        // Replacing the frame at an offset first removes the old frame from size and from the LRU,
        // so it is never counted twice.
        byte[] old = frames.put(offset, frame);
        if (old != null) {
            size -= old.length;
            lru.remove(filename + "@" + offset);
        }
        size += frame.length;
        // Pinned frames add to size but never enter the LRU, so the eviction loop cannot reach
        // them and may stop while still above capacity.
        if (!pinned) {
            lru.put(filename + "@" + offset, frame);
        }
        // The frame just written is the newest LRU entry, so it goes last, but it can still be
        // evicted if the total remains too high.
        for (Iterator<Map.Entry<String, byte[]>> it = lru.entrySet().iterator(); size > capacity && it.hasNext(); ) {
            String key = it.next().getKey();
            it.remove();
            // Splitting at the last @ keeps file names that themselves contain @ intact.
            int at = key.lastIndexOf('@');
            byte[] dropped = files.get(key.substring(0, at)).remove(Long.parseLong(key.substring(at + 1)));
            size -= dropped.length;
        }
    }

    /**
     * The cached frame holding byte from, with length the count of its bytes before from; or, when no
     * frame holds it, no data and timestamp the last byte to fetch (up to toInclusive, before the next
     * cached frame).
     */
    synchronized DataChunk readRange(String filename, long from, long toInclusive) {
        TreeMap<Long, byte[]> frames = files.get(filename);
        if (frames != null) {
            Map.Entry<Long, byte[]> before = frames.floorEntry(from);
            // The frame at or before from holds it only if from falls within its length; a
            // 200-byte frame at 1000 covers 1000 to 1199.
            if (before != null && before.getKey() + before.getValue().length > from) {
                // The lookup's effect is to mark the frame as recently used in the access order.
                lru.get(filename + "@" + before.getKey());
                // The offset into the frame is passed: from 1150 in the frame at 1000 gives 150.
                return new DataChunk(before.getValue(), (int) (from - before.getKey()), 0);
            }
            Long next = frames.higherKey(from);
            if (next != null && next <= toInclusive) {
                // The fetch ends just before the next cached frame, so from 1200 with the next
                // frame at 1500 it ends at 1499.
                return new DataChunk(null, 0, next - 1);
            }
        }
        // The whole range must be fetched when the file has no frames, or none begins before
        // toInclusive.
        return new DataChunk(null, 0, toInclusive);
    }
}
