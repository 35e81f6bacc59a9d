/*
 * Checked exception raised when a download fails, carrying the failure message.
 */
package com.jalnorio.download;

public class DownloadException extends Exception {
	DownloadException(String message) {
        super(message);
    }
}
