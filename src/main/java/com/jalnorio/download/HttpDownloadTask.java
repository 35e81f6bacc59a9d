/*
 * Downloads one URL into a single file in the task directory, resuming from a saved offset. start
 * spawns an HttpDownloadThread that loads the resume record, writes each received chunk at
 * resumeData.downloadSize through writeData, and periodically saves the record; stop and cancel
 * ask that thread to end. Three monitors split the work: workLock lets one worker run at a time,
 * fileLock guards the output file and save bookkeeping, and metaLock guards loading the record.
 * resumeData holds the real sizes, and syncProgress copies them into the base fields that callers
 * read.
 */
package com.jalnorio.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;

import org.json.JSONException;

public class HttpDownloadTask extends AbstractDownloadTask {
	final Object metaLock = new Object();
    // 下载进度相关信息。
    final ResumeData resumeData;

    RandomAccessFile outputFile;

    // outputFile只能在有fileLock时修改。
    final Object fileLock = new Object();
    /**
     * The worker holds this for its whole run, so a thread started after stop waits until the
     * previous one has saved and closed the file.
     */
    Object workLock = new Object();

    HttpDownloadThread downloadThread;
    boolean resumeLoaded = false;
    // 是否有尚未存档的写入。
    boolean dirty = false;

    // 最近一次存档的下载文件大小。
    long lastSavedSize;
    // 最后一次同步时间。
    long lastSyncTime = System.currentTimeMillis();
	
	public HttpDownloadTask(Context context, Handler handler, String directory, String url, String ext) {
        super(context, handler, directory, url);
        resumeData = new ResumeData(directory);
        resumeData.url = url;
        resumeData.extension = ext;
    }
	
	@Override
	public synchronized void start() {
        if (state == DownloadState.Completed) {
            return;
        }

        // A thread still alive is reused; after stop the field is null, so a new thread is created
        // and blocks on workLock until the old one exits.
        if (downloadThread == null || !downloadThread.isAlive()) {
            downloadThread = new HttpDownloadThread(this);
            downloadThread.start();
        }
        setState(DownloadState.Running);
    }

    @Override
    public synchronized void stop() {
        if (downloadThread != null) {
            downloadThread.requestStop();
            downloadThread = null;
        }
        if (state != DownloadState.Completed) {
            setState(DownloadState.Stopped);
        }
    }

    @Override
    public synchronized void cancel() {
        stop();
        try {
            // Saves unsaved progress now instead of waiting for the worker's own final save.
            saveIfDirty();
        } catch (IOException ex) {
            Log.e("HttpDownloadTask", Log.getStackTraceString(ex));
        }
    }

    public String getExtension() {
        return resumeData.extension;
    }

    void applyExtension(String ext) {
        if (ext == null || ext.isEmpty()) {
            return;
        }

        // The extension is fixed once set or once any byte is written, because it decides the file
        // name; changing it later would point at a file other than the one holding the data.
        if (resumeData.extension != null && !resumeData.extension.isEmpty()) {
            return;
        }

        if (resumeData.downloadSize != 0) {
            return;
        }

        resumeData.extension = ext;
        // 如果文件处于打开状态，需要关闭，使新文件名生效。
        try {
            closeFile();
        } catch (IOException ex) {
            Log.e("HttpDownloadTask", Log.getStackTraceString(ex));
        }
    }

    String getFilePath() {
        String filePath;
        // E.g. directory /d with extension mp4 gives /d/file.mp4; with no extension, /d/file.
        if (resumeData.extension != null && !resumeData.extension.isEmpty()) {
            filePath = directory + File.separator + "file" + "."
                    + resumeData.extension;
        } else {
            filePath = directory + File.separator + "file";
        }

        return filePath;
    }

    // 载入存档，仅在有workLock时使用。
    void loadResume() throws IOException, DataFormatException, JSONException {
        synchronized (metaLock) {
            if (released) {
                return;
            }

            // Loads at most once per task, so a restarted worker keeps the in-memory sizes instead
            // of rereading the record.
            if (resumeLoaded) {
                return;
            }

            resumeData.load();
            syncProgress();
            lastSavedSize = downloadedSize;
            resumeLoaded = true;
        }
    }

    // 确认下载目录创建了，仅在有workLock时使用。
    void ensureDirectory() throws DownloadException {
        synchronized (fileLock) {
            if (released) {
                return;
            }

            File dir = new File(directory);
            if (dir.isFile()) {
                failAndThrow(directory + " is not dir!");
            }

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    void openFile() throws FileNotFoundException {
        synchronized (fileLock) {
            if (released) {
                return;
            }

            if (outputFile != null) {
                return;
            }

            String filePath = getFilePath();

            outputFile = new RandomAccessFile(filePath, "rw");
        }
    }

    void closeFile() throws IOException {
        synchronized (fileLock) {
            if (outputFile != null) {
                outputFile.close();
                outputFile = null;
            }
        }
    }

    void writeData(byte[] buffer, int offset, int len) throws IOException {
        synchronized (fileLock) {
            if (released) {
                return;
            }

            openFile();

            // Seeking to the saved offset makes each write follow the previous one, and after a
            // 200 reply resets the offset to zero it overwrites from the start.
            outputFile.seek(resumeData.downloadSize);
            outputFile.write(buffer, offset, len);
            resumeData.downloadSize += len;
            dirty = true;
            speedCounter.add(len);
            syncProgress();
            notifyProgress();
        }
    }

    // 和fileLock、metaLock和workLock无关。
    void syncProgress() {
        totalSize = resumeData.totalSize;
        downloadedSize = resumeData.downloadSize;
    }

    /**
     * Called after each chunk; e.g. with lastSavedSize 2097152 a save happens once downloadSize
     * exceeds 3145728, or sooner if 10 s have passed.
     */
    void saveIfNeeded() throws IOException {
        synchronized (fileLock) {
            // 10秒存一次档。
            if (System.currentTimeMillis() - lastSyncTime > 10000
            // 1M存一次档。
                    || resumeData.downloadSize > lastSavedSize + 1024 * 1024) {
                saveIfDirty();
            }
        }
    }

    void saveIfDirty() throws IOException {
        synchronized (fileLock) {
            if (dirty) {
                saveResume();
            }
        }
    }

    void saveResume() throws IOException {
        synchronized (fileLock) {
            if (released) {
                return;
            }

            // File bytes are forced to storage before the record claiming them is written, so the
            // saved offset does not run ahead of the data on disk.
            outputFile.getFD().sync();
            try {
                // A JSON error is only logged, and the bookkeeping below still marks the state as
                // saved.
                resumeData.save();
            } catch (JSONException ex) {
                Log.e("HttpDownloadTask", Log.getStackTraceString(ex));
            }

            lastSyncTime = System.currentTimeMillis();
            lastSavedSize = resumeData.downloadSize;
            dirty = false;
        }
    }

    // 请在有workLock时调用。
    void complete() throws IOException {
        // Whatever has been received becomes the full size, so an unknown total of -1 turns into
        // the final byte count.
        resumeData.totalSize = resumeData.downloadSize;
        syncProgress();
        saveIfDirty();

        setState(DownloadState.Completed);
    }
	
}
