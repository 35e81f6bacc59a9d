/*
 * Carries one state-change callback for one listener onto the task's handler, so onStateChanged
 * runs on that thread.
 */
package com.jalnorio.download;

class StateChangeRunnable implements Runnable {
    final AbstractDownloadTask task;
    final AbstractDownloadTask.DownloadListener listener;

    StateChangeRunnable(AbstractDownloadTask task, AbstractDownloadTask.DownloadListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStateChanged(task);
    }
}
