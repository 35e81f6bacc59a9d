/*
 * Runs the service's task scheduling on the thread of whichever handler posts it.
 */
package com.jalnorio.download;

class ReceiverRunnable implements Runnable {
	final ServiceReceiver receiver;
	
	ReceiverRunnable(ServiceReceiver receiver) {
		this.receiver = receiver;
	}
	
    @Override
    public void run() {
        receiver.service.scheduleTasks();
    }
}
