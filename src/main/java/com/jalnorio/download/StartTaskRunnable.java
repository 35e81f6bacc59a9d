package com.jalnorio.download;

class StartTaskRunnable implements Runnable {
	final DownloadService service;
    final boolean addTask;
    final DownloadTask task;
	
	StartTaskRunnable(DownloadService service, boolean addTask, DownloadTask task) {
		this.service = service;
        this.addTask = addTask; 
        this.task = task; 
    }
	
    @Override
    public void run() {
        service.notifyServiceUpdated();
        // Listeners hear of the service change first. The task is retried only when this run was
        // adding it.
        if (addTask) {
            service.retryTask(task);
        }
    }
}
