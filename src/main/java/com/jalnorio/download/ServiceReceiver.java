/*
 * On each broadcast it refreshes the service's network state at once, then queues a scheduling
 * pass on the service's loop handler.
 */
package com.jalnorio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceReceiver extends BroadcastReceiver {
	final DownloadService service;
	
	ServiceReceiver(DownloadService service) { 
		this.service = service; 
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        service.updateNetworkState();
        service.loopHandler.post(new ReceiverRunnable(this));
    }
}
