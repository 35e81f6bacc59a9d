/*
 * Holds one month's study statistics as a list of weekly entries. WeeklyListBean carries each
 * week's start and end dates as strings and integer values for total, study, reading, test and
 * spoken time, plus spokenScore and spokenTimes. Both classes only store and return values and do
 * no parsing or arithmetic, so units and date format depend on whatever fills them.
 */
package com.mp.shared.common.bean;

import java.util.List;

public class StudyNewsListModel {

    /**
     * Defaults to 0 until set, and the setter enforces no range.
     */
    private int month;
    /**
     * Null until set. The getter returns the stored list itself, so callers' changes to it show up
     * here.
     */
    private List<WeeklyListBean> weeklyList;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public List<WeeklyListBean> getWeeklyList() {
        return weeklyList;
    }

    public void setWeeklyList(List<WeeklyListBean> weeklyList) {
        this.weeklyList = weeklyList;
    }

    /**
     * Static nested, so it can be created without an enclosing StudyNewsListModel.
     */
    public static class WeeklyListBean {

        private String startDate;
        private String endDate;
        /**
         * Stored independently of the other time fields; nothing here keeps it equal to their sum.
         */
        private int totalTime;
        private int studyTime;
        private int readTime;
        private int testTime;
        private int spokenTime;
        private int spokenScore;
        /**
         * A separate field from spokenTime, with its own accessors.
         */
        private int spokenTimes;

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public int getStudyTime() {
            return studyTime;
        }

        public void setStudyTime(int studyTime) {
            this.studyTime = studyTime;
        }

        public int getReadTime() {
            return readTime;
        }

        public void setReadTime(int readTime) {
            this.readTime = readTime;
        }

        public int getTestTime() {
            return testTime;
        }

        public void setTestTime(int testTime) {
            this.testTime = testTime;
        }

        public int getSpokenTime() {
            return spokenTime;
        }

        public void setSpokenTime(int spokenTime) {
            this.spokenTime = spokenTime;
        }

        public int getSpokenTimes() {
            return spokenTimes;
        }

        public void setSpokenTimes(int spokenTimes) {
            this.spokenTimes = spokenTimes;
        }

        public int getSpokenScore() {
            return spokenScore;
        }

        public void setSpokenScore(int spokenScore) {
            this.spokenScore = spokenScore;
        }
    }
}
