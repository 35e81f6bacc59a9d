/*
 * Service tick: throttled resume save, scheduling and total speed update, then
 * service.periodicTask is posted to run again in 1000 ms.
 */
package com.jalnorio.download;

class ServiceTickRunnable implements Runnable {
	final DownloadService service;
	
	ServiceTickRunnable(DownloadService service) { 
		this.service = service; 
	}
	
    @Override
    public void run() {
        service.saveResumeThrottled();
        service.scheduleTasks();
        service.updateTotalSpeed();
        service.loopHandler.postDelayed(service.periodicTask, 1000);
    }
}
