/*
 * Lists the two download kinds, VIDEOSEG and HTTP.
 */
package com.jalnorio.download;

public enum DownloadType {
	VIDEOSEG,
	HTTP,
}
