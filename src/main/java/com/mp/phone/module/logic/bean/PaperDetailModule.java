/*
 * Holds a test paper report: exam name, user nickname, total score and rank as strings, practice
 * time as a Long, and a list of big problems. It only stores values; nothing here parses or checks
 * them.
 */
package com.mp.phone.module.logic.bean;

import java.util.ArrayList;

/**
 * 测试的试卷报告PaperDetailModule
 */
public class PaperDetailModule {
    //试卷名称
    private String examName;
    //用户昵称
    private String userName;
    //总分
    private String userTotalPoints;
    //竞赛排名
    private String userRank;
    //练习时间
    private Long userDate;

    /**
     * Null until setTopic is called; the getter hands out this same list.
     */
    private ArrayList<BigProblemModule> topic;//所属问题集合


    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTotalPoints() {
        return userTotalPoints;
    }

    public void setUserTotalPoints(String userTotalPoints) {
        this.userTotalPoints = userTotalPoints;
    }

    public String getUserRank() {
        return userRank;
    }

    public void setUserRank(String userRank) {
        this.userRank = userRank;
    }

    /**
     * Boxed Long, null when unset, so unboxing to long would throw.
     */
    public Long getUserDate() {
        return userDate;
    }

    public void setUserDate(Long userDate) {
        this.userDate = userDate;
    }


    public ArrayList<BigProblemModule> getTopic() {
        return topic;
    }

    public void setTopic(ArrayList<BigProblemModule> topic) {
        this.topic = topic;
    }


}
