/*
 * Runs the download service's start-up off the caller's thread: holding the allTasks lock, it
 * wakes one thread waiting on that lock, ensures the download directory exists and loads the
 * resume data.
 */
package com.jalnorio.download;

class ServiceInitRunnable implements Runnable {
	final DownloadService service;
	
	ServiceInitRunnable(DownloadService service) {
		this.service = service; 
	}
	
    @Override
    public void run() {
        synchronized (service.allTasks) {
            // The woken thread cannot proceed until this block exits, which is after the directory
            // check and the resume load.
            service.allTasks.notify();
            // 初始化。
            service.ensureDownloadDir();
            service.loadResume();
        }
    }
}
