/*
 * Base state for a download task: it holds the URL, target directory, byte counts, a speed counter
 * and the current DownloadState, and delivers state and progress events to registered listeners by
 * posting runnables to a Handler. Subclasses implement start, stop and cancel, move the state
 * through setState or fail, and call notifyProgress as bytes arrive. Listeners therefore run on
 * the handler's thread, not on the worker thread that caused the change.
 */
package com.jalnorio.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalnorio.mediaplayer.ByteCounter;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractDownloadTask {
    final Context context;
    final Handler handler;
    protected final String directory;
	protected final String url;
	protected long totalSize;
	protected long downloadedSize;
	long lastProgressTime;
    /**
     * Copy-on-write set, so the notify loops can iterate while another thread adds a listener;
     * adding the same listener twice has no effect.
     */
    final CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<DownloadListener>();
    protected DownloadState state = DownloadState.Stopped;
    protected ByteCounter speedCounter = new ByteCounter();
    protected boolean released = false;
    String errorMessage;

    public AbstractDownloadTask(Context context, Handler handler, String directory, String url) {
        // Only the application context is kept; with a null handler, callbacks are posted to the
        // main looper.
        this.context = context.getApplicationContext();
        if (handler != null) {
            this.handler = handler;
        } else {
            Looper looper = context.getMainLooper();
            this.handler = new Handler(looper);
        }
        this.directory = directory;
		this.url = url;
    }
	
	public interface DownloadListener {
		void onStateChanged(AbstractDownloadTask task);
		void onProgress(AbstractDownloadTask task);
	}

 synchronized public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    protected void notifyStateChanged() {
        if (released) {
            return;
        }
        for (DownloadListener l : listeners) {
            handler.post(new StateChangeRunnable(this, l));
        }
    }

    protected void notifyProgress() {
        if (released) {
            return;
        }
        // Progress posts are limited to at most one per second; updates inside that window are
        // dropped, not queued.
        if (System.currentTimeMillis() - lastProgressTime > 1000) {
            // 通知进度。
            for (DownloadListener l : listeners) {
                handler.post(new ProgressChangeRunnable(this, l));
            }

            lastProgressTime = System.currentTimeMillis();
        }
    }

    protected void setState(DownloadState state) {
        // Only a real transition notifies, so repeated calls with the same state post nothing.
        if (this.state != state) {
            this.state = state;
            notifyStateChanged();
        }
    }

    public DownloadState getState() {
        return state;
    }

    protected void fail(String message) {
        errorMessage = message;
        if (message != null) {
            Log.e("JalnorioMediaPlayer", message);
        }
        setState(DownloadState.Error);
    }

    protected void failAndThrow(String message) throws DownloadException {
        fail(message);
        throw new DownloadException(message);
    }

    public long getCurrentSize() {
        if (state == DownloadState.Completed) {
            return downloadedSize;
        }
        // A negative total (ResumeData starts at -1) is returned unchanged; otherwise the larger
        // count wins, e.g. total 500 and downloaded 800 gives 800.
        if (totalSize < 0) {
            return totalSize;
        }

        return (totalSize > downloadedSize) ? totalSize : downloadedSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getSpeed() {
        return speedCounter.getRate();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract void stop();

    public abstract void start();

    public abstract void cancel();
}
