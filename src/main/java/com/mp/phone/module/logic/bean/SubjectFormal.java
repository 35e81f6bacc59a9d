/*
 * Holds one exam paper: its Subject items, level, duration, the current question number and serial
 * number, and the answers for the current page. It implements Serializable, and Java serialization
 * writes each list element too, so it succeeds only if the Subject and RecoveryAnswers objects
 * inside are serializable as well. It only stores values; nothing here parses or checks them.
 */
package com.mp.phone.module.logic.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 考试题
 */
public class SubjectFormal implements Serializable {
    /**
     *
     * items : [{"type":"closedQuestion","content":"audios/8902/883475bf-e6f2-4423-8806-b2cbef564504.mp3,b,c,a,images/f333/f333e53f-4977-4d18-b9f0-210ed4e6e82f.jpg,images/eabe/eabea034-423a-4801-8eda-7696aac69539.jpg,images/4f7a/4f7a833a-3e47-453b-bd42-aad2df1e7739.jpg,images/69e1/69e19929-6637-4409-af87-cd90577ffdaf.jpg","subTitle":[{"no":"1","content":"","recordFileName":"","answer":""},{"no":"2","content":"我爱学习","recordFileName":"","answer":""},{"no":"1","content":"我得罚","recordFileName":"","answer":""}],"isEval":false,"isArrange":true,"groupNum":"1","refNum":3,"evalType":null,"evalCases":null,"question":"dutyRoster,员工轮值表","serialNum":"q41","refAnswer":[{"recordFileName":null,"ans":null,"answer":"我爱学习"},{"recordFileName":null,"ans":null,"answer":"我得罚"}],"subject":"dutyRoster","numbering":"1"},{"type":"closedQuestion","content":"","subTitle":[{"no":"2","content":"","recordFileName":"","answer":""},{"no":"2","content":"sdcghg","recordFileName":"","answer":""}],"isEval":false,"isArrange":true,"groupNum":"1","refNum":2,"evalType":null,"evalCases":null,"question":"five local buildings,五个网球场","serialNum":"q4","refAnswer":[{"recordFileName":null,"ans":null,"answer":"蓝"}],"subject":"rem","numbering":"2"},{"type":"openQuestion","content":"","question":"four,四号A","subTitle":"","isEval":true,"evalType":"normal","refAnswer":"足球","recognizeTxt":"我是足球","user":"我是足球","numbering":3,"points":10,"voice":"/Record/attache/lesson/4-001-0/14884088109605KEL/KEL00000000002/2/20170308020010_fzbwpmfp.mp3"},{"type":"openQuestion","content":"","question":"音频112233","subTitle":"","isEval":false,"evalType":"normal","refAnswer":"112233","recognizeTxt":"112233","user":"112233","numbering":4,"points":10,"voice":"/Record/attache/lesson/4-001-0/14888366503913098/SHY16010X00012899/2/20161130040534_znzpux10.mp3"}]
     * level : 1
     * currentStateQuestionNum :
     * currentStateQuestionSerialNum : q41
     * examDurationTime : 5
     * currentPagedAnswersList : []
     */
    private ArrayList<RecoveryAnswers> currentPagedAnswersList;
    /**
     * In the sample above this is empty while the serial number is set, so callers should not
     * assume both are filled.
     */
    private String currentStateQuestionNum;
    /**
     * A serial number such as "q41", matching the serialNum of one entry in items in the sample.
     */
    private String currentStateQuestionSerialNum;
    /**
     * Kept as a string, "5" in the sample, so callers must parse it before doing arithmetic.
     */
    private String examDurationTime;
    /**
     * A primitive int, so it reads 0 when the data gave no level.
     */
    private int level;
    /**
     * Entries differ by type: in the sample, closed questions carry subTitle as an array, open
     * ones as a string.
     */
    private ArrayList<Subject> items;


    /**
     * Returns the list itself, not a copy; null until set.
     */
    public ArrayList<RecoveryAnswers> getCurrentPagedAnswersList() {
        return currentPagedAnswersList;
    }

    public void setCurrentPagedAnswersList(ArrayList<RecoveryAnswers> currentPagedAnswersList) {
        this.currentPagedAnswersList = currentPagedAnswersList;
    }

    public String getCurrentStateQuestionNum() {
        return currentStateQuestionNum;
    }

    public void setCurrentStateQuestionNum(String currentStateQuestionNum) {
        this.currentStateQuestionNum = currentStateQuestionNum;
    }

    public String getCurrentStateQuestionSerialNum() {
        return currentStateQuestionSerialNum;
    }

    public void setCurrentStateQuestionSerialNum(String currentStateQuestionSerialNum) {
        this.currentStateQuestionSerialNum = currentStateQuestionSerialNum;
    }

    public String getExamDurationTime() {
        return examDurationTime;
    }

    public void setExamDurationTime(String examDurationTime) {
        this.examDurationTime = examDurationTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<Subject> getItems() {
        return items;
    }

    public void setItems(ArrayList<Subject> items) {
        this.items = items;
    }
}
