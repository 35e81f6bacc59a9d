/*
 * Deferred follow-up to adding a download task, holding the service, the task and whether the task
 * should begin straight away.
 */
package com.jalnorio.download;

class TaskAddedRunnable implements Runnable {
	final DownloadService service;
    final boolean startNow;
    final DownloadTask task;
	
	TaskAddedRunnable(DownloadService service, boolean startNow, DownloadTask task) {
		this.service = service;
        this.startNow = startNow; 
        this.task = task; 
    }
	
    @Override
    public void run() {
        service.notifyServiceUpdated();
        // Listeners hear of the service change first. The task is retried only when it is to
        // start now.
        if (startNow) {
            service.retryTask(task);
        }
    }
}
