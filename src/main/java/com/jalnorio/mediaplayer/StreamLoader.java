/*
 * Downloads stream content over HTTP and fails over between servers. loadUntilDone repeatedly
 * resolves a ServerGroup, fetches the whole URL, reports the outcome to the shared blacklist and
 * switches server until it gets data, several 404s, or a cancel. The group comes from
 * sharedServers when set, or else from a server list fetched through ServerSelector. loadRange and
 * fetchRange handle one byte range of a playlist segment per call, stream it into a StreamReader
 * and abandon it when too slow. Other threads set the cancelled and paused flags, and every step
 * checks them; being paused yields LoadCancel. servers is cleared after each finished load, so the
 * next call resolves again.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.mp.sharedandroid.net.NetworkSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StreamLoader {

    /**
     * data is non-null only on success results built here. httpStatus is set only for a non-200
     * response in fetchUrl and is otherwise 0.
     */
    static class LoadResult {
        final LoadStatus status;
        final byte data[];
        int httpStatus = 0;

        LoadResult(LoadStatus status, byte[] data) {
            this.status = status;
            this.data = data;
        }

        LoadResult(LoadStatus status, byte[] data, int httpStatus) {
            this.status = status;
            this.data = data;
            this.httpStatus = httpStatus;
        }
    }

    enum LoadStatus {
        Success,
        SuccessAndCurrentSegFinished,
        LoadFailed,
        LoadCancel,
        LoadTooSlow,
        NotFound,
        TooManyFailTimes,
    }

    /**
     * read returns the bytes it consumed, or -1 at end of stream. isRunning() false stops
     * fetchRange, and finishSegment is called by loadRange once a segment is complete.
     */
    interface StreamReader {
        int read(InputStream input) throws IOException;

        void finishSegment();

        boolean isRunning();
    }

    /**
     * Drops empty and "." parts, and ".." removes the previous part. push adds to the front of the
     * list, so it is rebuilt from its end. For example, "a/b/../c/./d" gives the list [d, c, a]
     * and returns "a/c/d". The result never has a leading or trailing slash, and "" is returned
     * when nothing is left.
     */
    static public String normalizePath(String path) {
        String[] paths = path.split("/");
        LinkedList<String> normalized = new LinkedList<>();
        for (String p : paths) {
            if (!p.isEmpty() && !p.equals(".")) {
                if (p.equals("..")) {
                    normalized.pop();
                } else {
                    normalized.push(p);
                }
            }
        }

        String result;

        if (normalized.size() == 0) {
            result = "";
        } else {
            String[] pathStack = normalized.toArray(new String[normalized.size()]);
            result = pathStack[pathStack.length - 1];
            for (int i = pathStack.length - 2; i >=0; --i) {
                result += "/" + pathStack[i];
            }
        }

        return result;
    }

    /**
     * RetryTimeout is both the connect/read timeout and the retry sleep. LoadingTimeout bounds a
     * whole-file body read. MinDownloadTime and MaxDownloadTime clamp the time allowed per range.
     * MinBandwidthCheckTime delays the speed check.
     */
    final private long RetryTimeout = 1000;
    final private long LoadingTimeout = 2000;
    final private long PartLoadingRetryPeriod = 1000;
    final private long MaxDownloadTime = 10000;
    final private long MinDownloadTime = 3000;
    final private long MinBandwidthCheckTime = 5000;
    final private static String TAG = "JalnorioMediaPlayer";
    BlackServerList tracker;
    ServerSelector serverSelector;
    /**
     * null means a group must be resolved before the next fetch; sharedServers, when set, is used
     * instead of fetching a list.
     */
    ServerGroup servers;
    ServerGroup sharedServers;
    volatile boolean cancelled = false;
    volatile boolean paused = false;

    StreamLoader(ServerSelector serverSelector, ServerGroup sharedServers, BlackServerList tracker, boolean paused) {
        this.serverSelector = serverSelector;
        this.sharedServers = sharedServers;
        this.tracker = tracker;
        this.paused = paused;
    }

    /**
     * Load url into byte array
     *
     * @param url          -- the url to be load
     * @param timeout_mili -- timeout for download
     * @return download result status and download content
     */
    LoadResult fetchUrl(String url, int timeout_mili) {
        if (cancelled || paused) {
            return new LoadResult(LoadStatus.LoadCancel, null);
        }

        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(NetworkSettings.resolve(url)).openConnection();

            // Connect and per-read timeouts are fixed at RetryTimeout. timeout_mili only limits
            // the total body read time, which is measured from when the stream opens.
            connection.setConnectTimeout((int) RetryTimeout);
            connection.setReadTimeout((int) RetryTimeout);
            int status = connection.getResponseCode();
            // The status is kept so loadUntilDone can tell a 404 apart from other failures.
            if (status != 200) {
                return new LoadResult(LoadStatus.LoadFailed, null, status);
            }
            input = connection.getInputStream();
            if (cancelled || paused) {
                return new LoadResult(LoadStatus.LoadCancel, null);
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            long timer = System.currentTimeMillis();
            byte[] buffer = new byte[1024];
            while (true) {
                int numRead = input.read(buffer);
                if (numRead == -1) {
                    return new LoadResult(LoadStatus.Success, output.toByteArray());
                }
                output.write(buffer, 0, numRead);
                if (cancelled || paused) {
                    return new LoadResult(LoadStatus.LoadCancel, null);
                }
                // Bodies over 1 MiB are rejected as failures rather than buffered.
                if (output.size() > 1024 * 1024) {
                    Log.d(TAG, "Too Large:" + url);
                    return new LoadResult(LoadStatus.LoadFailed, null);
                }
                long loadingTime = System.currentTimeMillis() - timer;
                // The time is checked only after each chunk arrives, so a stalled read is ended by
                // the read timeout instead.
                if (loadingTime > timeout_mili) {
                    Log.d(TAG, "LoadTimeout:" + url);
                    return new LoadResult(LoadStatus.LoadTooSlow, null);
                }
            }
        } catch (IOException ioe) {
            Log.d(TAG, "IOException:" + url);
            return new LoadResult(LoadStatus.LoadFailed, null);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * On success it sets servers and returns without waiting. On no data or bad JSON it moves
     * ServerSelector to the next search server, then sleeps RetryTimeout unless the failure was
     * LoadTooSlow, which has already used up time.
     */
    void fetchServerList(String url) throws InterruptedException {
        if (cancelled || paused) {
            return;
        }

        LoadResult result = fetchUrl(serverSelector.buildSearchUrl(normalizePath(url)), 2000);
        if (cancelled || paused) {
            return;
        }
        if (result.data == null) {
            serverSelector.selectNextServer();
        } else {
            try {
                JSONObject v = new JSONObject(new String(result.data));
                JSONArray s = v.getJSONArray("servers");

                String[] serversArray = new String[s.length()];
                for (int idx = 0; idx < s.length(); ++idx) {
                    // Each entry becomes a base URL ending in "/", since normalizePath yields
                    // paths with no leading slash for buildUrl to append.
                    serversArray [idx] = "http://stream." + s.getString(idx) + "/";
                }

                // A fresh group moves currently blacklisted servers to the end.
                servers = new ServerGroup(tracker, serversArray);
                return;
            } catch (JSONException e) {
                Log.d(TAG, Log.getStackTraceString(e));
                serverSelector.selectNextServer();
            }
        }

        if (cancelled || paused) {
            return;
        }
        if (result.status != LoadStatus.LoadTooSlow) {
            Thread.sleep(RetryTimeout);
        }
    }

    void resolveServers(String url) throws InterruptedException {
        if (sharedServers != null) {
            servers = sharedServers;
        } else {
            fetchServerList(url);
        }
    }

    /**
     * Returns only Success, NotFound or LoadCancel; every other failure is retried with another
     * server.
     */
    LoadResult loadUntilDone(String url) {
        int notFoundCount = 0;

        while (!cancelled) {
            try {
                if (paused) {
                    // An interrupt from setPaused ends this sleep early through the catch at the
                    // bottom of the loop.
                    Thread.sleep(RetryTimeout);
                    continue;
                }

                // Phase 1: Resolve Servers
                if (servers == null) {
                    resolveServers(url);
                    // The loop restarts so cancel and pause are checked again; if resolving
                    // failed, servers is still null and it is retried.
                    continue;
                }

                LoadResult result = fetchUrl(servers.buildUrl(normalizePath(url)), (int) LoadingTimeout);
                // Phase 2: Download the Content
                if (cancelled) {
                    return new LoadResult(LoadStatus.LoadCancel, null);
                }
                if (paused) {
                    continue;
                }
                if (result.data != null) {
                    servers.reportSuccess();
                    // Cleared so the next load resolves its servers again.
                    servers = null;

                    // Phase 3: Process Data
                    try {
                        return new LoadResult(LoadStatus.Success, result.data);
                    } catch (Exception e) {
                        Log.d(TAG, Log.getStackTraceString(e));
                    }
                    continue;
                } else {
                    // A 404 does not blacklist the server or wait; the fourth 404 ends the load
                    // with NotFound.
                    if (result.httpStatus == 404) {
                        notFoundCount ++;
                        if (notFoundCount > 3) {
                            return new LoadResult(LoadStatus.NotFound, null);
                        }
                        switchServer();
                        continue;
                    } else {
                        servers.reportFailure();
                    }
                }

                // Phase 4: Cleanup Loader states
                if (cancelled) {
                    return new LoadResult(LoadStatus.LoadCancel, null);
                }
                if (paused) {
                    continue;
                }
                if (result.status != LoadStatus.LoadTooSlow) {
                    Thread.sleep(RetryTimeout);
                }
                switchServer();
            } catch (InterruptedException e) {
                Log.d(TAG, Log.getStackTraceString(e));
            }
        }

        return new LoadResult(LoadStatus.LoadCancel, null);
    }

    LoadStatus fetchRange(StreamReader reader, PlaylistInfo playlist, int qualityIndex, int segIndex, String url, long fromBytes, long toBytes) {
        if (cancelled || paused) {
            return LoadStatus.LoadCancel;
        }
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            // The Range header's bounds are inclusive, so a range covers toBytes - fromBytes + 1
            // bytes.
            connection = (HttpURLConnection) new URL(NetworkSettings.resolve(url) + "?PlayerVersion=android_1.4.5").openConnection();
            connection.setConnectTimeout((int) (RetryTimeout));
            connection.setReadTimeout((int) (RetryTimeout));
            connection.setRequestProperty("Range", "bytes=" + fromBytes + "-" + toBytes);
            int status = connection.getResponseCode();
            if (status == 416) {
                // 416 Requested Range Not Satisfiable
                // Indicating no more data can be read.
                return LoadStatus.SuccessAndCurrentSegFinished;
            }

            // Get segment size from content-range
            String contentRange = connection.getHeaderField("Content-Range");
            // A header such as "bytes 0-99/5000" stores 5000 as the segment size; an unparsable
            // total such as "*" is ignored.
            if (contentRange != null) {
                try {
                    playlist.levels[qualityIndex].segments[segIndex].size = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/") + 1));
                } catch (Exception e) {}
            }

            if (status != 200 && status != 206) {
                return LoadStatus.LoadFailed;
            }
            if (cancelled || paused) {
                return LoadStatus.LoadCancel;
            }
            input = connection.getInputStream();
            if (cancelled || paused) {
                return LoadStatus.LoadCancel;
            }
            long timer = System.currentTimeMillis();
            long loaded_size = 0;
            long maxTimeMS;
            long abandonTimeMS;
            // When duration or level size is unknown the limit is MaxDownloadTime. Otherwise it is
            // the range's share of the level's bytes times the duration in ms, clamped to 3–10 s.
            // For example, 100000 bytes * 600 s * 1000 / 60000000 = 1000 ms, raised to 3000.
            if (playlist.duration <= 0 || playlist.levels[qualityIndex].size <= 0 ) {
                abandonTimeMS = MaxDownloadTime;
                maxTimeMS = MaxDownloadTime;
            } else {
                abandonTimeMS = Math.min(MaxDownloadTime, (toBytes - fromBytes + 1) * (long) playlist.duration * 1000 / playlist.levels[qualityIndex].size);
                abandonTimeMS = Math.max(MinDownloadTime, abandonTimeMS);
                maxTimeMS = abandonTimeMS;
            }
            while (true) {
                int bytesRead = reader.read(input);
                if (bytesRead == -1) {
                    // Current range is finished
                    // Current segment finished if 1 + toBytes equals current segment size
                    if (loaded_size == (1 + toBytes - fromBytes) && (1 + toBytes) != playlist.levels[qualityIndex].segments[segIndex].size) {
                        return LoadStatus.Success;
                    } else {
                        return LoadStatus.SuccessAndCurrentSegFinished;
                    }
                }
                loaded_size += bytesRead;

                if (!reader.isRunning()) {
                    return LoadStatus.LoadCancel;
                }

                if (cancelled || paused) {
                    return LoadStatus.LoadCancel;
                }
                long loadingTime = System.currentTimeMillis() - timer;
                if (loadingTime > maxTimeMS) {
                    Log.d(TAG, "LoadTimeout:" + url);
                    return LoadStatus.LoadTooSlow;
                }

                // After 5 s, the load is abandoned when loaded/elapsed < full/abandonTime,
                // cross-multiplied to stay in integers. For example, 500000 of 1000000 bytes after
                // 6000 ms with a 10000 ms limit gives 5e9 < 6e9, so it is too slow.
                if (loadingTime > MinBandwidthCheckTime) {
                    // Check downloading speed,
                    // this reflects how much time the download needs to be finished, if it is larger than the abandonTimeMS, then abandon current download and retry.
                    long fullSegmentSizeBytes = 1 + toBytes - fromBytes;
                    long EstimatedDownloadTime = loaded_size * abandonTimeMS;
                    long TotalBytes = fullSegmentSizeBytes * loadingTime;
                    if (EstimatedDownloadTime < TotalBytes) {
                        Log.d(TAG, "LoadTimeout:" + url);
                        return LoadStatus.LoadTooSlow;
                    }

                }
            }
        } catch (IOException ioe) {
            Log.d(TAG, "IOException:" + url);
            return LoadStatus.LoadFailed;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    void loadRange(StreamReader reader, PlaylistInfo playlist, int qualityIndex, int segIndex, String url, long fromBytes, long toBytes) throws InterruptedException {
        // Replaces the playlist's last path element with the segment file name; for example,
        // "a/b/index.m3u8/../s1.ts" becomes "a/b/s1.ts".
        String segment_url = normalizePath(url + "/../" + playlist.levels[qualityIndex].segments[segIndex].filename);
        if (servers == null) {
            // This only resolves servers; the caller must call again to fetch the range.
            resolveServers(segment_url);
        } else {
            LoadStatus status = fetchRange(reader, playlist, qualityIndex, segIndex, servers.buildUrl(segment_url), fromBytes, toBytes);

            if (cancelled || paused) {
                return;
            }
            switch (status) {
                case Success:
                    servers.reportSuccess();
                    break;
                case SuccessAndCurrentSegFinished:
                    reader.finishSegment();
                    servers.reportSuccess();
                    // Cleared so the next segment starts from a freshly resolved server group.
                    servers = null;
                    break;
                case LoadTooSlow:
                case LoadFailed:
                    servers.reportFailure();
                    switchServer();
                    break;
                default:
                    break;
            }

            if (cancelled || paused) {
                return;
            }
            // A slow load retries at once on the next server, while a failed one waits
            // PartLoadingRetryPeriod first.
            if (status == LoadStatus.LoadFailed) {
                Thread.sleep(PartLoadingRetryPeriod);
            }
        }
    }

    void switchServer() {
        // For a group fetched by this loader, moving past its last URL drops the group so a new
        // list is fetched. A shared group, or a loader without a selector, wraps around instead.
        if (sharedServers == null && serverSelector != null && servers.isLastUrl()) {
            servers = null;
        } else {
            servers.advance();
        }
    }

    public void cancel() {
        // This only sets the flag, so a blocking read finishes its chunk before the flag is seen;
        // LoaderThread.cancel also interrupts the thread.
        cancelled = true;
    }

    public void setPaused(boolean b) {
        paused = b;
    }
}
