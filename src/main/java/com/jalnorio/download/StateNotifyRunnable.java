/*
 * Delivers one DownloadService update event, onTaskUpdated for the given task, to one listener
 * when a handler runs it.
 */
package com.jalnorio.download;

class StateNotifyRunnable implements Runnable {
	final DownloadService service;
    final DownloadTask task;
    final DownloadService.DownloadListener listener;
	
    StateNotifyRunnable(DownloadService service, DownloadService.DownloadListener listener, DownloadTask task) {
		this.service = service;
		this.listener = listener; 
        this.task = task; 
    }
	
    @Override
    public void run() {
        listener.onTaskUpdated(task);
    }
}
