/*
 * Carries one progress callback for one listener onto the task's handler, so onProgress runs on
 * that handler's thread.
 */
package com.jalnorio.download;

class ProgressChangeRunnable implements Runnable {
    final AbstractDownloadTask task;
    final AbstractDownloadTask.DownloadListener listener;

    ProgressChangeRunnable(AbstractDownloadTask task,
            AbstractDownloadTask.DownloadListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onProgress(task);
    }
}
