/*
 * Lifecycle states of a download task as tracked by the service's queues.
 */
package com.jalnorio.download;

public enum DownloadState {
    Stopped,
    Waiting,
    Running,
    Error,
    Completed
}
