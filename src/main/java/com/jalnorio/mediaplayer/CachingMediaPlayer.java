/*
 * Downloads a playlist and its FLV segments into a local cache spread over fixed-size block files,
 * and keeps a ResumeStore index so a later run can resume. The playlist JSON is stored
 * zlib-compressed as its own cache entry. Segment bytes are appended at index.filePos while
 * index.loadPos counts the bytes of the segment in progress, and commitSegment records each
 * finished segment's byte range. readAt serves both finished entries and the partial current
 * segment to readers. Appended bytes are also fed to an FLV parser until a keyframe table appears,
 * which turns the loaded byte count into a playback position. prepare loads the index and the
 * cached playlist once, guarded by loaded.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalnorio.flv.FlvFormatException;
import com.jalnorio.flv.FlvTagReader;
import com.jalnorio.ZlibUtil;
import com.jalnorio.download.AbstractDownloadTask;
import com.jalnorio.download.DownloadException;
import com.jalnorio.download.DownloadState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public class CachingMediaPlayer extends AbstractDownloadTask {

    /**
     * -1 until the playlist entry is written or read back; after that it is the compressed
     * playlist's byte length, which parsePlaylist adds into totalSize.
     */
    long totalLength = -1;

    // last playback position reached by the cached FLV data, in ms
    long lastPositionMs;

    String[] preferredQualities;
    ServerGroup servers;
    ServerSelector serverSelector;
    BlackServerList blackList;

    // use separate lock for caching IO operations
    final Object readLock = new Object();
    /**
     * Despite the names, writeLock guards the read side (readAt, readCached, the read file,
     * prepare), while metaLock guards appends, the write file and index saves.
     */
    final Object writeLock = new Object();
    final Object metaLock = new Object();
    RandomAccessFile readFile;
    RandomAccessFile writeFile;

    boolean complete = false;
    boolean loaded = false;
    ResumeStore index;
    DownloadWorker worker;

    /**
     * Absolute cache offset where the open write block begins (writeIndex * blockSize), so seeks
     * inside the block subtract it.
     */
    long writeFileStart = 0;
    int writeIndex = 0;
    /**
     * The same pair for the open read block, kept apart so reads and writes can sit in different
     * block files.
     */
    long readFileStart = 0;
    int readIndex = 0;

    /**
     * Set whenever the index changes; lastSaveTime and lastSavedOffset tell maybeSave when enough
     * has changed to persist.
     */
    boolean dirty = false;
    long lastSaveTime = System.currentTimeMillis();
    long lastSavedOffset = 0;

    PlaylistInfo playlist;
    FlvTagReader decoderBuffer;
    // keyframe offsets and times taken from the FLV metadata
    long[] keyframeOffsets = null;
    double[] keyframeTimes = null;
    /**
     * Set when the FLV parser throws, which stops further feeding until resetDecoder starts the
     * next segment.
     */
    boolean parsingDone = false;
    /**
     * Keyframe index matched by the last updatePosition call; it is kept so the next search starts
     * next to it instead of at zero.
     */
    int keyframeCursor = 0;

    /**
     * Null preferredQualities or an empty server list leave those fields null, and
     * pickDefaultQuality then falls back to the built-in order.
     */
    public CachingMediaPlayer(Context context, Handler handler, String dataDir, String url,
                              String[] preferredQualities, String[] servers) {
        super(context, handler, dataDir, url);
        index = new ResumeStore(dataDir);
        index.url = url;
        this.serverSelector = AppServices.getInstance(context).getSelector();
        blackList = AppServices.getInstance(context).getBlackList();
        this.resetDecoder();
        if (preferredQualities != null) {
            this.preferredQualities = preferredQualities;
        }
        if (servers != null && servers.length > 0) {
            this.servers = new ServerGroup(blackList, servers);
        }
    }

    /**
     * Does nothing once Completed; a new worker thread is started only when none exists or the
     * previous one has ended.
     */
    @Override
    public synchronized void start() {
        if (state == DownloadState.Completed) return;

        if (worker == null || !worker.isAlive()) {
            worker = new DownloadWorker(this);
            worker.start();
        }
        setState(DownloadState.Running);
    }

    @Override
    public synchronized void stop() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }

        if (state != DownloadState.Completed) {
            setState(DownloadState.Stopped);
        }
    }

    @Override
    public void cancel() {
        this.stop();

        try {
            saveIfDirty();
        } catch (IOException e) {
            Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
        }
    }

    // return -1 if the playlist is not loaded
    public synchronized long getDurationMs() {
        // duration is in seconds, so 12.3456 s gives 12345 ms after truncation.
        return playlist == null ? -1 : (long) (playlist.duration * 1000);
    }

    public long getCurrentPositionMs() {
        // Once all segments are cached the full duration is reported; before that it is the
        // position updatePosition derived from the loaded bytes.
        return (complete && playlist != null ? (long) (playlist.duration * 1000) : lastPositionMs);
    }

    public String getCurrentQualityName() {
        StreamInfo level = this.currentLevel();
        return level != null ? level.qualityLabel() : null;
    }

    /**
     * Called by openReadFile and openWriteFile with a block number, so block 3 maps to
     * directory/data_3.
     */
    String getDataFilePath(int segIndex) {
        return directory + File.separator + "data_" + segIndex;
    }

    @Override
    protected void setState(DownloadState newState) {
        super.setState(newState);
    }

    @Override
    protected void fail(String msg) {
        super.fail(msg);
    }

    @Override
    protected void failAndThrow(String msg) throws DownloadException {
        super.failAndThrow(msg);
    }

    Segment currentSegment() {
        StreamInfo level = this.currentLevel();
        // Null when no level is selected or index.segment has moved past the last segment, as
        // happens after commitSegment finishes the final one.
        return level != null && level.segments.length > index.segment ?
                this.currentLevel().segments[index.segment] : null;
    }

    StreamInfo currentLevel() {
        return playlist != null && index.quality >= 0 && playlist.levels.length > index.quality ?
                playlist.levels[index.quality] : null;
    }

    void resetDecoder() {
        // A fresh reader at offset 0 plus a cleared keyframe table means the next segment's
        // metadata is parsed from its own first byte.
        this.decoderBuffer = new FlvTagReader(0);
        this.decoderBuffer.setListener(new InfoPacketListener(this));

        this.keyframeOffsets = null;
        this.keyframeTimes = null;
        this.keyframeCursor = 0;
        this.parsingDone = false;
    }

    /**
     * Records the segment that just finished as a cache entry: with filePos 5000 and loadPos 3000
     * it spans cache offsets 2000 to 5000. It must run while index.segment still points at that
     * segment, because currentSegment is read before the increment.
     */
    void commitSegment() {
        CacheEntry entry = new CacheEntry();
        entry.fileName = currentSegment().filename;
        entry.end = index.filePos;
        entry.start = entry.end - index.loadPos;
        index.fileStoreInfos.put(entry.fileName, entry);

        currentSegment().size = index.loadPos;

        index.segment++;
        // Moving past the last segment marks the whole download complete.
        if (index.segment >= currentLevel().segments.length) {
            complete = true;
        }

        index.loadPos = 0;
        this.resetDecoder();
        dirty = true;
    }


    /**
     * The first preferred label that matches any level wins, in the caller's order; then "360P";
     * otherwise index 0, which after PlaylistInfo's sort is the tallest level.
     */
    int pickDefaultQuality() {
        if (preferredQualities != null) {
            for (String quality : preferredQualities) {
                for (int i = 0; i < playlist.levels.length; i++) {
                    if (playlist.levels[i].qualityLabel().equals(quality)) {
                        return i;
                    }
                }
            }
        }
        for (int i = 0; i < playlist.levels.length; i++) {
            if (playlist.levels[i].qualityLabel().equals("360P")) {
                return i;
            }
        }
        return 0;
    }

    void parsePlaylist(byte[] bytes) throws DownloadException, JSONException {
        playlist = new PlaylistInfo(new JSONObject(new String(bytes)));

        if (playlist.levels.length == 0) {
            failAndThrow("qualityLevels size is 0!");
        }

        // A negative quality means none was chosen yet; a quality loaded from the index is kept so
        // a resumed download stays on the same level.
        if (index.quality < 0) {
            index.quality = pickDefaultQuality();
        }

        if (currentLevel().segments.length == 0) {
            failAndThrow("flvSegments size is 0!");
        }

        // When the first segment's size is known (not -1) the segment sizes are summed: sizes 100
        // and 200 with a 50-byte playlist give totalSize 350; otherwise the level's size is used,
        // and -1 marks the total as unknown.
        if (currentLevel().segments[0].size != -1) {
            long size = 0;
            for (Segment seg : currentLevel().segments) {
                size += seg.size;
            }
            totalSize = totalLength + size;
        } else if (currentLevel().size > 0) {
            totalSize = currentLevel().size + totalLength;
        } else {
            totalSize = -1;
        }
    }

    /**
     * Returns the bytes read, -1 when position is at or past the end of a finished entry, or -2
     * when released or the bytes are not cached yet. For a finished entry spanning 2000 to 5000,
     * position 2500 and len 1000 read 1000 bytes at cache offset 4500.
     */
    int readAt(String fileName, byte[] buff, int offset, int len, long position) throws IOException {
        int ret = 0;
        synchronized (writeLock) {
            if (released) {
                ret = -2;
            } else {
                CacheEntry entry = (CacheEntry) index.fileStoreInfos.get(fileName);
                if (entry != null) {
                    if (entry.end <= entry.start + position) {
                        ret = -1;
                    } else {
                        ret = this.readCached(buff, offset, (int) Math.min(len, entry.end - entry.start - position),
                                position + entry.start);
                    }
                } else {
                    // The current segment starts at cache offset filePos - loadPos: with filePos
                    // 5000, loadPos 3000 and position 1000 the read begins at offset 3000 and is
                    // capped at the 2000 loaded bytes still ahead.
                    Segment seg = this.currentSegment();
                    if (seg != null && seg.filename.equals(fileName)) {
                        if (index.loadPos <= position) {
                            ret = -2;
                        } else {
                            ret = this.readCached(buff, offset,
                                    (int) Math.min(len, index.loadPos - position),
                                    position + index.filePos - index.loadPos);
                        }
                    } else {
                        ret = -2;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Splits a read at block boundaries: with blockSize 1000, position 1800 and len 500 it reads
     * 200 bytes from block 1 and 300 from block 2. A read that returns nothing ends the loop
     * early, so the result can be shorter than len.
     */
    int readCached(byte[] buff, int offset, int len, long position) throws IOException {
        synchronized (writeLock) {
            int readLen = 0;
            int availbytes = len;
            long start = position;
            while (availbytes > 0) {
                int fileIndex = (int) (start / index.blockSize);
                int blockLen = (int) Math.min(index.blockSize * (fileIndex + 1) - start, availbytes);
                this.openReadFile(fileIndex);
                readFile.seek(start - readFileStart);
                int bytes = readFile.read(buff, offset + len - availbytes, blockLen);
                if (bytes <= 0) {
                    break;
                }
                availbytes -= bytes;
                start += bytes;
                readLen += bytes;
            }
            return readLen;
        }
    }

    void writeCache(byte[] buff) throws IOException {
        this.writeTo(buff, 0, buff.length);
    }

    /**
     * Writes at index.filePos with the same block splitting as readCached but does not advance
     * filePos; each caller adds the length itself afterwards.
     */
    void writeTo(byte[] buff, int offset, int length) throws IOException {
        long start = index.filePos;
        int availbytes = length;
        while (availbytes > 0) {
            int fileIndex = (int) (start / index.blockSize);
            int blockLen = (int) Math.min(index.blockSize * (fileIndex + 1) - start, availbytes);
            this.openWriteFile(fileIndex);
            writeFile.seek(start - writeFileStart);
            writeFile.write(buff, offset + length - availbytes, blockLen);
            availbytes -= blockLen;
            start += blockLen;
        }
    }

    void savePlaylist(byte[] buff) throws IOException {
        synchronized (metaLock) {
            if (released) {
                return;
            }

            CacheEntry entry = new CacheEntry();
            // The entry is keyed by the last path component of the URL, the same name
            // readCachedPlaylist looks up.
            entry.fileName = new File(index.url).getName();
            entry.start = index.filePos;
            byte[] compressed = ZlibUtil.compress(buff);
            totalLength = compressed.length;
            this.writeCache(compressed);
            index.filePos += compressed.length;
            downloadedSize = index.filePos;

            entry.end = index.filePos;
            index.fileStoreInfos.put(entry.fileName, entry);
            dirty = true;
        }
    }

    // update position for FLV content
    void updatePosition() {
        // The result is the segment's start in ms plus the time of the last keyframe whose offset
        // lies below loadPos. With offsets [13, 5000, 9000], times [0, 2, 4], loadPos 6000 and a
        // segment starting at 10 s, the cursor settles on 1 and the position is 12000 ms. When
        // loadPos is at or before the first offset only the segment start counts.
        double timeSec = this.currentLevel().segments[index.segment].start;
        long position = (long) (timeSec * 1000);
        if (keyframeTimes != null && keyframeOffsets != null
                && keyframeTimes.length == keyframeOffsets.length) {
            // Clamps a cursor left over from a longer table before indexing.
            if (keyframeCursor >= keyframeOffsets.length) {
                keyframeCursor = keyframeOffsets.length - 1;
            }
            if (keyframeCursor < 0) {
                keyframeCursor = 0;
            }
            while (true) {
                if (keyframeOffsets[keyframeCursor] >= index.loadPos) {
                    if (keyframeCursor == 0) {
                        break;
                    } else {
                        keyframeCursor--;
                    }
                } else if (keyframeCursor == keyframeOffsets.length - 1) {
                    position += keyframeTimes[keyframeCursor] * 1000;
                    break;
                } else if (keyframeOffsets[keyframeCursor + 1] >= index.loadPos) {
                    position += keyframeTimes[keyframeCursor] * 1000;
                    break;
                } else {
                    keyframeCursor++;
                }
            }
        }
        this.lastPositionMs = position;
    }

    // feeds bytes to the FLV parser until the keyframe table is known
    void feedDecoder(byte[] buff, int offset, int length) {
        int availbytes = length;
        while (!this.parsingDone && availbytes > 0 && keyframeOffsets == null) {
            int len = Math.min(availbytes, this.decoderBuffer.buffer.length - this.decoderBuffer.bufferOffset);
            System.arraycopy(buff, offset + length - availbytes, this.decoderBuffer.buffer,
                    this.decoderBuffer.bufferOffset, len);
            availbytes -= len;
            this.decoderBuffer.bufferOffset += len;
            try {
                this.decoderBuffer.feed();
            } catch (FlvFormatException e) {
                Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                this.parsingDone = true;
            }
        }
    }

    /**
     * The bytes reach disk before loadPos and filePos grow, so readAt never sees positions that
     * have not been written. The decoder is fed before updatePosition so a keyframe table found in
     * this chunk already counts.
     */
    void appendData(byte[] buff, int offset, int length) throws IOException {
        synchronized (metaLock) {
            if (!released) {
                this.writeTo(buff, offset, length);
                index.loadPos += length;
                index.filePos += length;
                downloadedSize = index.filePos;
                dirty = true;
                speedCounter.add(length);
                this.feedDecoder(buff, offset, length);
                this.updatePosition();
                this.notifyProgress();
            }
        }
    }

    void openReadFile(int fileIndex) throws IOException {
        synchronized (writeLock) {
            if (released) {
                return;
            }
            // The open file is kept while reads stay in the same block; moving to another block
            // closes it and opens that block.
            if (this.readFile != null && readIndex != fileIndex) {
                this.readFile.close();
                this.readFile = null;
            }
            if (this.readFile == null) {
                this.readFile = new RandomAccessFile(this.getDataFilePath(fileIndex), "r");
                readIndex = fileIndex;
                readFileStart = fileIndex * index.blockSize;
            }
        }
    }

    void closeReadFile() throws IOException {
        synchronized (writeLock) {
            if (this.readFile != null) {
                this.readFile.close();
                this.readFile = null;
            }
        }
    }

    void openWriteFile(int fileIndex) throws IOException {
        synchronized (metaLock) {
            if (released) {
                return;
            }
            if (this.writeFile != null && writeIndex != fileIndex) {
                this.writeFile.close();
                this.writeFile = null;
            }
            if (this.writeFile == null) {
                // Mode "rw" creates the block file when it does not exist yet.
                this.writeFile = new RandomAccessFile(this.getDataFilePath(fileIndex), "rw");
                writeIndex = fileIndex;
                writeFileStart = fileIndex * index.blockSize;
            }
        }
    }

    void closeWriteFile() throws IOException {
        synchronized (metaLock) {
            if (this.writeFile != null) {
                this.writeFile.close();
                this.writeFile = null;
            }
        }
    }

    void prepare() throws DownloadException, IOException, DataFormatException, JSONException {
        synchronized (writeLock) {
            if (released || loaded) {
                return;
            }
            // Restores filePos, loadPos, segment and quality from the saved index; downloadedSize
            // and the save baseline start from the restored filePos.
            index.load();

            downloadedSize = index.filePos;
            lastSavedOffset = index.filePos;

            byte[] buff = this.readCachedPlaylist();
            if (buff != null) {
                this.parsePlaylist(buff);
                // A saved segment index past the last segment means the earlier run finished
                // everything.
                if (index.segment >= playlist.levels[index.quality].segments.length) {
                    complete = true;
                    setState(DownloadState.Completed);
                } else {
                    // Replays the partial current segment from the cache, which starts at filePos
                    // - loadPos, in 1 KB reads through the decoder so the keyframe table and
                    // position are rebuilt as if the bytes had just arrived.
                    byte[] tmpbuf = new byte[1024];
                    long totalBytes = 0;
                    while (!this.parsingDone && keyframeTimes == null
                            && totalBytes < index.loadPos) {
                        long availbytes = index.loadPos - totalBytes;
                        int len = this.readCached(tmpbuf, 0, (int) Math.min(availbytes, tmpbuf.length),
                                index.filePos + totalBytes - index.loadPos);
                        feedDecoder(tmpbuf, 0, len);
                        totalBytes += len;
                    }
                    this.updatePosition();
                }
            }

            loaded = true;
            if (index.url == null || index.url.isEmpty()) {
                failAndThrow("url should not be null or empty!");
            }
        }
    }

    void ensureDirectory() throws DownloadException {
        synchronized (metaLock) {
            if (released) {
                return;
            }

            File dir = new File(directory);
            // A plain file at the path fails the task; a missing directory is created with its
            // parents.
            if (dir.isFile()) {
                failAndThrow(directory + " is not dir!");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    byte[] readCachedPlaylist() throws IOException, DataFormatException {
        synchronized (writeLock) {
            // Null when released, when there is no URL, or when no playlist entry has been saved
            // yet.
            byte[] ret = null;
            if (released || index.url == null || index.url.isEmpty()) {
                return ret;
            }
            String filename = new File(index.url).getName();
            if (index.fileStoreInfos.containsKey(filename)) {
                CacheEntry entry = (CacheEntry) index.fileStoreInfos.get(filename);
                ret = new byte[(int) (entry.end - entry.start)];
                totalLength = entry.end - entry.start;
                this.readCached(ret, 0, ret.length, entry.start);
                ret = ZlibUtil.decompress(ret);
            }
            return ret;
        }
    }

    // save when 10 s have passed or more than 1 MB has loaded since the last save
    void maybeSave() throws IOException {
        synchronized (metaLock) {
            if (System.currentTimeMillis() - lastSaveTime > 10000L
                    || index.loadPos > lastSavedOffset + 1048576L) {
                this.saveIfDirty();
            }
        }
    }

    /**
     * Skips the disk work when nothing changed since the last save.
     */
    void saveIfDirty() throws IOException {
        synchronized (metaLock) {
            if (dirty) {
                this.doSave();
            }
        }
    }

    // flush the data file before saving the index so both stay consistent
    void doSave() throws IOException {
        synchronized (metaLock) {
            if (released) {
                return;
            }

            // 1. flush file stream
            if (writeFile != null) {
                // An IOException from the sync propagates before the index is saved and leaves
                // dirty set, so a later call tries again.
                writeFile.getFD().sync();
            }

            // 2. save index
            try {
                index.save();
            } catch (JSONException e) {
                Log.e("JalnorioMediaPlayer",Log.getStackTraceString(e));
            }
            // The timer and offset baseline restart here, so maybeSave measures its interval from
            // this save.
            lastSaveTime = System.currentTimeMillis();
            lastSavedOffset = index.filePos;
            dirty = false;
        }
    }

}
