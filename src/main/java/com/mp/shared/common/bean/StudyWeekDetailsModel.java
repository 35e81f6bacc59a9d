/*
 * Holds one user's study details as float values for total, study, reading, test and spoken time,
 * plus spokenScore and spokenTimes, and a list of float times. Floats keep fractional values that
 * the integer weekly entries in StudyNewsListModel would drop. Nothing here computes or validates
 * any value.
 */
package com.mp.shared.common.bean;

import java.util.List;

public class StudyWeekDetailsModel {
    private String userName;
    /**
     * Set independently; it is not derived from the study, reading, test or spoken times.
     */
    private float totalTime;
    private float studyTime;
    private float readTime;
    private float testTime;
    private float spokenTime;
    private float spokenScore;
    private float spokenTimes;
    /**
     * Null until set. The list holds boxed Floats, so a null element throws NullPointerException
     * when unboxed. The setter stores the caller's list as given.
     */
    private List<Float> timeArray;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    public float getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(float studyTime) {
        this.studyTime = studyTime;
    }

    public float getReadTime() {
        return readTime;
    }

    public void setReadTime(float readTime) {
        this.readTime = readTime;
    }

    public float getTestTime() {
        return testTime;
    }

    public void setTestTime(float testTime) {
        this.testTime = testTime;
    }

    public float getSpokenTime() {
        return spokenTime;
    }

    public void setSpokenTime(float spokenTime) {
        this.spokenTime = spokenTime;
    }

    public float getSpokenTimes() {
        return spokenTimes;
    }

    public void setSpokenTimes(float spokenTimes) {
        this.spokenTimes = spokenTimes;
    }

    public float getSpokenScore() {
        return spokenScore;
    }

    public void setSpokenScore(float spokenScore) {
        this.spokenScore = spokenScore;
    }

    public List<Float> getTimeArray() {
        return timeArray;
    }

    public void setTimeArray(List<Float> timeArray) {
        this.timeArray = timeArray;
    }
}
