/*
 * Worker thread for one HttpDownloadTask: under the task's workLock it loads the resume record,
 * makes sure the directory exists, then repeatedly sends a ranged HTTP request from the saved
 * offset and streams the body into the task. Each attempt ends on completion, a stop request, an
 * HTTP error or an IOException; an IOException leads to a one-second pause and a retry, up to a
 * limit. requestStop sets a flag checked between steps and interrupts the thread, and the finally
 * block saves progress and closes the file whatever the outcome.
 */
package com.jalnorio.download;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadThread extends Thread {
	HttpDownloadTask task;
    /**
     * Set by requestStop on the caller's thread and read by this thread between steps.
     */
    boolean stopRequested = false;
	
	HttpDownloadThread(HttpDownloadTask task) {
        this.task = task;
    }
	
	/**
	 * Counts consecutive failed attempts; it resets to zero after any chunk is written.
	 */
	int retryCount = 0;
    void connectAndDownload() throws DownloadException {
        if (stopRequested) {
            return;
        }

        HttpURLConnection conn = null;
        InputStream stream = null;
        try {
            try {
                URL url = new URL(task.resumeData.url);
                conn = (HttpURLConnection) url.openConnection();

                // A stalled connection fails within about 2 s as an IOException, which takes the
                // retry path.
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);

                // HTTP 协议支持文件断点下载。就是在头文件里边多了一个对于文件的定义。如果要求下载指定片断
                // ，那么在文件头里面要写上 Range(用户要下载文件的范围)。如: Range bytes=0-499
                // 表示第 0-499 下载从文件开始到第 499 个字节之间的片断。 请求下载整个文件的话，则不用写 Range。
                conn.setRequestProperty("Range", "bytes="
                        + task.resumeData.downloadSize + "-");

                int responseCode = conn.getResponseCode();
                // 416 means the requested start offset is at or past the end, so the bytes already
                // on disk are taken as the whole file.
                if (responseCode == 416) {
                    // 文件已经下载完毕了。设置为完成状态并保存存档。
                    task.complete();
                    return;
                } else if (responseCode != 200 && responseCode != 206) {
                    // 返回错误码时，任务失败。
                    task.failAndThrow("http service return "
                            + responseCode);
                } else if (responseCode == 200) {
                    // 200 carries the whole file, so it is written again from its start.
                    task.resumeData.downloadSize = 0;
                }

                // A header like bytes 100-999/1000 gives a total of 1000, read after the last
                // slash; with no header the total stays as loaded, or -1.
                String contentRange = conn.getHeaderField("Content-Range");
                if (contentRange != null) {
                    try {
                        int index = contentRange.lastIndexOf("/");
                        task.resumeData.totalSize = Long.parseLong(contentRange.substring(index + 1));
                        task.syncProgress();
                    } catch (Exception ex) {
                        // 总大小无法解析时忽略。
                    }
                }
                // The mime-derived extension is applied before the URL guess below, and
                // applyExtension ignores later values once one is set.
                String mime = conn.getHeaderField("Content-Type");
                if (mime != null) {
                    String ext = MimeTypeMap.getSingleton()
                            .getExtensionFromMimeType(mime);
                    task.applyExtension(ext);
                }

                task.applyExtension(MimeTypeMap.getFileExtensionFromUrl(task.resumeData.url));

                if (stopRequested) {
                    return;
                }

                stream = conn.getInputStream();
                if (stopRequested) {
                    return;
                }

                byte[] buffer = new byte[1024];
                while (true) {
                    int len = stream.read(buffer);
                    if (len == -1) {
                        // -1 表示读完了。
                        task.complete();
                        break;
                    } else {
                        task.writeData(buffer, 0, len);
                        task.saveIfNeeded();
                        retryCount = 0;
                    }

                    if (stopRequested) {
                        return;
                    }
                }
            } catch (IOException ex) {
                // The eleventh consecutive failure raises DownloadException, which escapes to run
                // and ends the loop; earlier failures return normally so run retries after a
                // second.
                retryCount++;
                if (retryCount > 10) {
                    task.failAndThrow("too many failed times!");
                }

            	Log.d("HttpDownloadTask", "IOException:" + task.resumeData.url);
            }
        } finally {
            // 释放流和连接。
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    @Override
    public void run() {
        // 防止下载线程多开，这里进行一次最终控制。
        synchronized (task.workLock) {
            try {
                if (stopRequested) {
                    return;
                }

            	//加载上次存档的信息
                task.loadResume();
                //确认下载目录已经创建
                task.ensureDirectory();

                // 任务请求停止时跳出循环。
                while (true) {
                    if (stopRequested) {
                        break;
                    }

                    // Returns normally after a finished download, a stop, or an IOException below
                    // the retry limit; the checks below tell these apart.
                    connectAndDownload();

                    if (stopRequested
                            || task.getState() == DownloadState.Completed) {
                        break;
                    }

                    // 1秒后重试
                    try {
                        // An interrupt from requestStop cuts this wait short, and the stop flag
                        // then ends the loop.
                        sleep(1000);
                    } catch (InterruptedException ex) {
                        Log.d("HttpDownloadTask", Log.getStackTraceString(ex));
                    }
                }
            } catch (DownloadException ex) {
                Log.d("HttpDownloadTask", Log.getStackTraceString(ex));
            } catch (Exception ex) {
                Log.e("HttpDownloadTask", Log.getStackTraceString(ex));

                // Any other exception, such as a failure decoding the resume record, moves the
                // task to Error.
                task.fail("not catch exception " + ex.getMessage());
            } finally {
                // 保证存档被保存上，Java的垃圾机制不会保证释放流的。
                try {
                    task.saveIfDirty();
                    task.closeFile();
                } catch (IOException ex) {
                    Log.e("HttpDownloadTask", Log.getStackTraceString(ex));
                }
            }
        }
    }
	
	public void requestStop() {
        stopRequested = true;
        this.interrupt();
    }
}
