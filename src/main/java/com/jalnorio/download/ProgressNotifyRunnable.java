/*
 * Delivers one DownloadService progress event, onTaskProgress for the given task, to one listener
 * when a handler runs it.
 */
package com.jalnorio.download;

class ProgressNotifyRunnable implements Runnable {
	final DownloadService service;
    final DownloadTask task;
    final DownloadService.DownloadListener listener;
	
    ProgressNotifyRunnable(DownloadService service, DownloadService.DownloadListener listener, DownloadTask task) {
		this.service = service;
        this.listener = listener; 
		this.task = task; 
    }
    @Override
    public void run() {
        listener.onTaskProgress(task);
    }
}
