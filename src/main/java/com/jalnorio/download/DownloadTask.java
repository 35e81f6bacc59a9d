/*
 * Describes one download and the progress known for it. A task holds its identity and settings, a
 * worker that performs the transfer once the service creates one, and copies of that worker's
 * sizes, error and media position. syncFromWorker pulls those values and folds the worker's state
 * into the task's own. toJson and restoreFromJson carry the same fields through the service's
 * resume file, so progress survives a restart.
 */
package com.jalnorio.download;

import com.jalnorio.mediaplayer.CachingMediaPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask {
    String taskId;
    String url;
    String dir;
    /**
     * New tasks start Stopped, and the service moves them between Waiting and Running.
     */
    DownloadState state = DownloadState.Stopped;
    String[] preferQualities;
    String[] servers;
    DownloadType type;
    /**
     * Created lazily by the service and kept after stopping, so it can be restarted.
     */
    AbstractDownloadTask worker;
    String errorMessage;

    String extension;

    /**
     * Size and duration stay at -1 until a worker or a saved record supplies a value.
     */
    long totalSize = -1;
    long downloadedSize;
    long duration = -1;
    String currentQualityLabel;

    DownloadTask() {}

    /**
     * Does nothing without a worker. Worker Error and Completed overwrite the task state, while
     * worker Stopped only turns Running into Waiting, so a task the service stopped keeps its
     * queue state. Media fields come only from CachingMediaPlayer, and the extension only from
     * HttpDownloadTask.
     */
    void syncFromWorker() {
        if (worker != null) {
            // totalSize is taken from the worker's current size.
            this.totalSize = worker.getCurrentSize();
            this.downloadedSize = worker.getDownloadedSize();
            this.errorMessage = worker.getErrorMessage();

            if (worker instanceof CachingMediaPlayer) {
                CachingMediaPlayer player = (CachingMediaPlayer)worker;
                this.duration = player.getDurationMs();
                this.downloadPosition = player.getCurrentPositionMs();
                this.currentQualityLabel = player.getCurrentQualityName();
            } else if (worker instanceof HttpDownloadTask) {
                this.extension = ((HttpDownloadTask)worker).getExtension();
            }

            switch (worker.getState()) {
                case Error:
                    this.state = DownloadState.Error;
                    break;
                case Stopped:
                    if (this.state == DownloadState.Running) {
                        this.state = DownloadState.Waiting;
                    }
                    break;
                case Completed:
                    this.state = DownloadState.Completed;
                    break;
            }
        }
    }

    /**
     * Some keys differ from the field names (downloadTaskType, downloadSize, errorMsg, ext), and
     * restoreFromJson must read the same ones; it turns the enum values back with valueOf.
     */
    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", this.taskId);
        object.put("downloadTaskType", this.type);
        object.put("url", this.url);
        object.put("dir", this.dir);
        object.put("state", this.state);
        object.put("totalSize", this.totalSize);
        object.put("downloadSize", this.downloadedSize);
        object.put("errorMsg", this.errorMessage);
        object.put("ext", this.extension);
        object.put("duration", this.duration);
        object.put("downloadPosition", this.downloadPosition);
        object.put("currentQualityLabel", this.currentQualityLabel);
        // Null or empty arrays are left out, so after a restore they are null rather than empty.
        if (this.preferQualities != null && this.preferQualities.length > 0) {
            JSONArray preferQualitiesJson = new JSONArray();
            for( String item: this.preferQualities) {
                preferQualitiesJson.put(item);
            }
            object.put("preferQualities", preferQualitiesJson);
        }
        if (this.servers != null && this.servers.length > 0) {
            JSONArray serversJson = new JSONArray();
            for (String item: this.servers) {
                serversJson.put(item);
            }
            object.put("servers", serversJson);
        }
        return object;
    }

    /**
     * id, downloadTaskType, dir and url are required, and getString throws JSONException when one
     * is missing. Every other key is optional and leaves the field unchanged when absent.
     */
    void restoreFromJson(JSONObject object) throws JSONException {
        this.taskId = object.getString("id");
        this.type = DownloadType.valueOf(object.getString("downloadTaskType"));
        this.dir = object.getString("dir");
        this.url = object.getString("url");
        if (object.has("state")) {
            this.state = DownloadState.valueOf(object.getString("state"));
        }
        if (object.has("totalSize")) {
            this.totalSize = object.getLong("totalSize");
        }
        if (object.has("downloadSize")) {
            this.downloadedSize = object.getLong("downloadSize");
        }
        if (object.has("errorMsg")) {
            this.errorMessage = object.getString("errorMsg");
        }
        if (object.has("ext")) {
            this.extension = object.getString("ext");
        }
        if (object.has("duration")) {
            this.duration = object.getLong("duration");
        }
        if (object.has("downloadPosition")) {
            this.downloadPosition = object.getLong("downloadPosition");
        }
        if (object.has("currentQualityLabel")) {
            this.currentQualityLabel = object.getString("currentQualityLabel");
        }
        if (object.has("preferQualities")) {
            JSONArray preferQualitiesJson = object.getJSONArray("preferQualities");
            String[] preferQualities = new String[preferQualitiesJson.length()];
            for (int i = 0; i < preferQualitiesJson.length(); i++) {
                preferQualities[i] = preferQualitiesJson.getString(i);
            }
            this.preferQualities = preferQualities;
        }
        if (object.has("servers")) {
            JSONArray serversJson = object.getJSONArray("servers");
            String[] servers = new String[serversJson.length()];
            for (int i = 0; i < serversJson.length(); i++) {
                servers[i] = serversJson.getString(i);
            }
            this.servers = servers;
        }
    }

    /**
     * Media position copied from the player and stored in the resume record with the other fields.
     */
    long downloadPosition;

    /**
     * Returns zero without a worker, so queued tasks add nothing to the service total.
     */
    public long getSpeed() {
        if (worker != null) {
            return worker.getSpeed();
        }
        return 0;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public DownloadType getType() {
        return type;
    }

    public DownloadState getState() {
        return state;
    }

    public String[] getPreferQualities() {
        return preferQualities;
    }

    public String[] getServers() {
        return servers;
    }

    public String getDir() {
        return dir;
    }

    public String getExtension() {
        return extension;
    }
}
