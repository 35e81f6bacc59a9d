/*
 * Read-only level and its description; when they are not filled, level is 0 and levelDesc is null.
 */
package com.mp.phone.module.logic.bean;

/**
 * A reading test's result: the level reached and what it means.
 */
public class StudentReports {

    private int level;
    private String levelDesc;

    public int getLevel() {
        return level;
    }

    public String getLevelDesc() {
        return levelDesc;
    }
}
