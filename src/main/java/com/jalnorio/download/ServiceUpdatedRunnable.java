/*
 * Carries one listener and calls its onServiceUpdated when run, on whatever thread or handler the
 * runnable was posted to.
 */
package com.jalnorio.download;

/**
 * Wraps one onServiceUpdated call for one listener, so it can be posted.
 */
class ServiceUpdatedRunnable implements Runnable {
	final DownloadService service;
    final DownloadService.DownloadListener listener;
	
	ServiceUpdatedRunnable(DownloadService service, DownloadService.DownloadListener listener) {
		this.service = service;
		this.listener = listener; 
	}
	
    @Override
    public void run() {
        listener.onServiceUpdated();
    }
}
