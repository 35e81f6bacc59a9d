package com.jalnorio.download;

/**
 * Wraps one onServiceUpdated call for one listener, so it can be posted.
 */
class ListenerEventRunnable implements Runnable {
	final DownloadService service;
    final DownloadService.DownloadListener listener;
	
	ListenerEventRunnable(DownloadService service, DownloadService.DownloadListener listener) {
		this.service = service;
		this.listener = listener; 
	}
	
    @Override
    public void run() {
        listener.onServiceUpdated();
    }
}
