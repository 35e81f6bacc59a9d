/*
 * Read-only holder. createTime and duration are strings that are never parsed here, while level is
 * an int that stays 0 when it is absent.
 */
package com.mp.phone.module.logic.bean;

/**
 * A saved reading test: its exam id, when it was taken ("yyyy-MM-dd HH:mm:ss.S"), how long it took and
 * the level reached.
 */
public class ReadTestSaveModule {

    private String examId;
    private String createTime;
    private String duration;
    private int level;

    public String getExamId() {
        return examId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDuration() {
        return duration;
    }

    public int getLevel() {
        return level;
    }
}
