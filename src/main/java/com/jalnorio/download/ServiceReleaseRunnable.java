/*
 * Releases everything the download service holds on whichever thread runs this, then wakes one
 * thread waiting on the given lock.
 */
package com.jalnorio.download;

class ServiceReleaseRunnable implements Runnable {
	final DownloadService service;
    final Object lock;
	
    ServiceReleaseRunnable(DownloadService service, Object lock) { 
		this.service = service;
        this.lock = lock; 
    }
	
    @Override
    public void run() {
        service.releaseAll();
        // Wakes a thread waiting on lock once releaseAll has finished here.
        synchronized (lock) {
            lock.notify();
        }
    }
}
