/*
 * Fills a CachingMediaPlayer's cache in the background. run holds the player's readLock
 * throughout: it prepares resources and the cache directory, fetches and parses the playlist when
 * none is loaded yet, and then requests the media one block at a time until the player reports
 * complete or the worker is stopped. This worker is handed to the loader as its StreamReader, so
 * response data arrives through read, which appends the bytes and offers the progress for saving,
 * and segment ends arrive through finishSegment. On every exit, progress is saved and the player's
 * files are closed before the lock is released.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import com.jalnorio.download.DownloadException;
import com.jalnorio.download.DownloadState;

class DownloadWorker extends LoaderThread implements StreamLoader.StreamReader
{
    final CachingMediaPlayer download;

    DownloadWorker(CachingMediaPlayer download)
    {
        super(download.serverSelector, download.servers, download.blackList, false);
        this.download = download;
    }

    /**
     * Fetches the playlist at index.url through loader.loadUntilDone; on success it stores the raw
     * bytes, parses them and offers a save, while a parse error or NotFound is reported through
     * failAndThrow.
     */
    void loadMeta() throws DownloadException, IOException
    {
        //下载meta.json文件
        StreamLoader.LoadResult resultMeta = this.loader.loadUntilDone(this.download.index.url);
        // Statuses other than Success and NotFound leave the playlist unset and fall through.
        switch (resultMeta.status)
        {
            case Success:
                try
                {
                    // Stored before parsing, so the raw bytes are kept even when parsing throws.
                    this.download.savePlaylist(resultMeta.data);
                    // 解析成播放列表文件
                    this.download.parsePlaylist(resultMeta.data);
                    // 是否保存
                    this.download.maybeSave();
                } catch (JSONException ex)
                {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(ex));
                    this.download.failAndThrow("meta.json parse error!");
                }
                break;
            case NotFound:
                this.download.failAndThrow("load meta.json failed!");
                break;
        }

    }

    // 下载器循环读取
    void downloadLoop() throws IOException
    {
        while (!this.stopped && !this.download.complete)
        {
			long loadPos = this.download.index.loadPos;
            // Each request ends at the last byte of the current 1 MiB block. For example, loadPos
            // 3500000 gives 4194303.
            long curBlockEnd = (long) Math.floor(loadPos / 1048576L) * 1048576 + 1048576 - 1;

            try
            {
                // Passes this worker as the StreamReader for the range from loadPos to the block's
                // last byte, together with the playlist, quality, segment and url from the index.
                this.loader.loadRange(this, this.download.playlist, this.download.index.quality, this.download.index.segment, this.download.index.url, loadPos, curBlockEnd);
            } catch (InterruptedException e)
            {
                // An interrupt only ends this request; the loop continues unless the worker is
                // stopped or the download is complete.
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            }

            // Progress is offered for saving after every block, so a stop loses at most one block.
            this.download.maybeSave();
        }

    }

    @Override
    public void run()
    {
        // The whole download runs while holding download.readLock. Other code synchronizing on it
        // waits until run() returns.
        synchronized (this.download.readLock)
        {
            try
            {
                // 如果已取消直接返回
                if (this.stopped)
                {
                    return;
                }

                // 准备资源
                this.download.prepare();

                // 生成缓存目录
                this.download.ensureDirectory();

                // 下载播放列表，并解析成播放列表文件
                if (this.stopped)
                {
                    return;
                }

                // When a playlist is already present, the meta.json download is skipped.
                if (this.download.playlist == null)
                {
                    this.loadMeta();
                }

                // 循环读取下载
                if (this.stopped)
                {
                    return;
                }

                // When the download is already marked complete, the loop is skipped and control
                // goes straight to setting the Completed state.
                if (!this.download.complete)
                {
                    this.downloadLoop();
                }

                if (this.stopped)
                {
                    return;
                }

                // Reached only when not stopped, so Completed is set only when the loop ended
                // through completion.
                if (this.download.complete)
                {
                    this.download.setState(DownloadState.Completed);
                }

            } catch (DownloadException ex)
            {
                // DownloadException is only logged here; any other exception is also reported
                // through fail().
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
            } catch (Exception ex)
            {
                Log.e("JalnorioMediaPlayer", Log.getStackTraceString(ex));
                // Unexpected exceptions are turned into a player failure whose message carries the
                // exception's text.
                this.download.fail("not catch exception " + ex.getMessage());
            } finally
            {
                try
                {
                    // Progress is saved and both files closed on every exit, including stop and
                    // failure.
                    this.download.saveIfDirty();
                    this.download.closeWriteFile();
                    this.download.closeReadFile();
                } catch (IOException ex)
                {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(ex));
                }

            }

        }

    }

    @Override
    public void finishSegment()
    {
        // Forwards the end of a segment to the player's commitSegment; this worker keeps no
        // segment state of its own.
        this.download.commitSegment();
    }

    @Override
    public int read(InputStream is) throws IOException
    {
        // Reads up to 100 KiB per call. The count is returned as is, so -1 at end of stream passes
        // through.
        byte[] buffer = new byte[100 * 1024];
        int readed = is.read(buffer);
        if (readed > 0)
        {
            // Only a positive count is appended, so both 0 and -1 add nothing.
            this.download.appendData(buffer, 0, readed);
        }

        // A save is offered after every read, even one that returned no bytes.
        this.download.maybeSave();
        return readed;
    }

    @Override
    public boolean isRunning()
    {
        // Always true; this worker ends its own work through the stopped flag checked in run and
        // downloadLoop.
        return true;
    }
}
