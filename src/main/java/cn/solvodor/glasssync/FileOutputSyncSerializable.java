/*
 * Describes a sync item by a file name, a file path and a declared length rather than by bytes in
 * memory, and exposes its SyncInfo, that length and the path. The constructor rejects a null info,
 * name or path with IllegalArgumentException but accepts any length, including zero or negative.
 */
package cn.solvodor.glasssync;

import android.util.Log;

public class FileOutputSyncSerializable implements SyncSerializable {

    private final SyncInfo info;
    private final int length;
    private final String fileName;
    private final String filePath;

    public FileOutputSyncSerializable(final SyncInfo info, final String fileName,
            final String filePath, final int length) {
        if (info == null || fileName == null || filePath == null) {
            throw new IllegalArgumentException("Invalid args.");
        }
        // Changes the caller's SyncInfo in place, setting its type to 3 whatever it held before,
        // so the same object seen elsewhere changes too.
        info.type = 3;
        this.info = info;
        this.fileName = fileName;
        this.filePath = filePath;
        this.length = length;
    }

    @Override
    public SyncInfo getInfo() {
        return info;
    }

    @Override
    public byte[] getDatas(int pos, int len) {
        Log.e("Sync_Pro", "FileOutputSyncSerializable do not support getDatas(int pos, int len)");
        return null;
    }

    @Override
    public int getLength() {
        return length;
    }
    
    public String getFilePath() {
        return filePath;
    }

}
