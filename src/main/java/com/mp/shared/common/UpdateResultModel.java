/*
 * Carries the update record that Gson fills by field name: version code and name, release notes,
 * download URL, digest and size.
 */
package com.mp.shared.common;

/**
 * The newest app version the server offers.
 */
public class UpdateResultModel {
    private int versionCode;
    private String versionName;
    private String item;
    private String fileUrl;
    /**
     * Kept as the server sends it; nothing here checks it against a file.
     */
    private String md5;
    /**
     * The size arrives as text, not as a number.
     */
    private String fileSize;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /** The release notes. */
    public String getItem() {
        return item;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileSize() {
        return fileSize;
    }
}
