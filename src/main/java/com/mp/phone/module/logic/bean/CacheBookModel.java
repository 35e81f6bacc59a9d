/*
 * A download-list entry built from a JSON object by modelWithData. As the download goes on, its
 * progress, sizes, status and name change through the setters. Each JSON key has the same name as
 * its field.
 */
package com.mp.phone.module.logic.bean;

import org.json.JSONObject;

/**
 * A book on the pen's download list. status: "0" done, "1" downloading, "2" paused, "3" waiting,
 * "4" failed; finish "1" once the whole book is on the pen. Sizes are in bytes.
 */
public class CacheBookModel {

    private String id;
    private String name;
    private String photo;
    private long totalSize;
    private long downloadSize;
    private int progress;
    private String status;
    private String finish;
    /** Chosen in the list's edit mode. */
    public boolean isCheck;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFinish() {
        return finish;
    }

    //将json分析在实体类中
    public CacheBookModel modelWithData(JSONObject json) {
        CacheBookModel book = new CacheBookModel();
        if (json != null) {
            book.id = json.optString("id");
            book.name = json.optString("name");
            book.photo = json.optString("photo");
            book.totalSize = json.optLong("totalSize");
            book.downloadSize = json.optLong("downloadSize");
            book.progress = json.optInt("progress");
            book.status = json.optString("status");
            book.finish = json.optString("finish");
        }
        return book;
    }
}
