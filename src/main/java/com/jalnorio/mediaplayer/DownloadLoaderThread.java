/*
 * Waits for a CachingMediaPlayer to finish a download instead of fetching from the network. After
 * prepare(), it checks once per second for the cached playlist bytes. It hands them to the
 * callback as SuccessAndCurrentSegFinished, or reports LoadFailed once the download state is no
 * longer Running or any exception is thrown. The callback runs on this thread, and only while
 * cancel() has not been called.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.download.DownloadState;

class DownloadLoaderThread extends CallbackLoaderThread {
    CachingMediaPlayer task;

    /**
     * Every network argument is null, so the inherited StreamLoader never fetches anything; it is
     * only reached through cancel() and setPaused().
     */
    public DownloadLoaderThread(CachingMediaPlayer task, LoadCallback callback) {
        super(null, null, null, false, null, callback);
        this.task = task;
    }

    public void run() {
        try {
            task.prepare();
            while (!stopped) {
                byte[] content = task.readCachedPlaylist();
                if (content != null) {
                    StreamLoader.LoadResult result;
                    if (!stopped) {
                        result = new StreamLoader.LoadResult(StreamLoader.LoadStatus.SuccessAndCurrentSegFinished, content);
                        callback.onResult(this, result);
                    }
                    return;
                }

                // The cache is checked before the state, so content that is already written is
                // still delivered even if the download stopped at the same time.
                if (!stopped && task.getState() != DownloadState.Running) {
                    StreamLoader.LoadResult result =  new StreamLoader.LoadResult(StreamLoader.LoadStatus.LoadFailed, null);
                    callback.onResult(this, result);
                    return;
                }

                try {
                    if (!stopped) {
                        // The interrupt from cancel() or setPaused() ends this sleep early; the
                        // loop condition then sees stopped.
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
            Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
            if (!stopped) {
                StreamLoader.LoadResult result = new StreamLoader.LoadResult(StreamLoader.LoadStatus.LoadFailed, null);
                callback.onResult(this, result);
            }
        }
    }
}
