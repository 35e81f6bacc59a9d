/*
 * Bridges worker-task events to a DownloadService: it copies worker state into the DownloadTask,
 * pauses it or frees its slot when it stops running, reschedules, and forwards updates to the
 * service's listeners.
 */
package com.jalnorio.download;

class ServiceTaskListener implements AbstractDownloadTask.DownloadListener {
	final DownloadService service;
    final DownloadTask task;
	
    ServiceTaskListener(DownloadService service, DownloadTask task) {
		this.service = service;
        this.task = task; 
    }
	
    @Override
    public void onStateChanged(AbstractDownloadTask workTask) {
        // 从工作对象同步状态到任务对象。
        task.syncFromWorker();

        if (task.getState() != DownloadState.Running) {
            // 释放使用权。
            if (task.getState() == DownloadState.Waiting) {
                // A waiting task is paused only if it still holds a running slot.
                if (service.runningTasks.contains(task)) {
                    service.pauseTask(task);
                }
            } else {
                // 彻底结束了。
                service.waitingTasks.remove(task);
                service.runningTasks.remove(task);
            }

            // 重新进行调度。
            service.scheduleTasks();
        }

        // 通知
        service.notifyTaskUpdated(task);
    }

    @Override
    public void onProgress(AbstractDownloadTask workTask) {
        task.syncFromWorker();
        service.notifyTaskProgress(task);
    }
}
