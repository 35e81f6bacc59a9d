/*
 * Holds the result of one small question: float scores for points, fluency, integrity and
 * pronunciation, the recorded voice path, the question, an image path, a type, the recognized text
 * and reference answers. It stores values only, and the float scores read 0 until set.
 */
package com.mp.phone.module.logic.bean;

import java.util.ArrayList;

/**
 * 小题集合
 */
public class SmallProblemModule {


    // userPoints : 90,
    private float userPoints;
    // fluency : 85,
    private float fluency;
    // integrity : 85,
    private float integrity;
    // pronunciation : 85,
    private float pronunciation;
    // userVoice : \Recordings\xxx\exercises\00000000_230c5838,
    private String userVoice;
    // question : q001.e173.8.high.mp3,
    private String question;
    //用户图片路径
    private String imageUrl;
    // type : normal
    private String type;
    // userRecognizeTxt : Excuse me.
    private String userRecognizeTxt;
    // refAnswer : [ "Excuse me." ]
    private ArrayList<String> refAnswer;

    public float getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(float userPoints) {
        this.userPoints = userPoints;
    }

    public float getFluency() {
        return fluency;
    }

    public void setFluency(float fluency) {
        this.fluency = fluency;
    }

    public float getIntegrity() {
        return integrity;
    }

    public void setIntegrity(float integrity) {
        this.integrity = integrity;
    }

    public float getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(float pronunciation) {
        this.pronunciation = pronunciation;
    }

    /**
     * The sample beside the field shows a relative recording path, not a URL.
     */
    public String getUserVoice() {
        return userVoice;
    }

    public void setUserVoice(String userVoice) {
        this.userVoice = userVoice;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserRecognizeTxt() {
        return userRecognizeTxt;
    }

    public void setUserRecognizeTxt(String userRecognizeTxt) {
        this.userRecognizeTxt = userRecognizeTxt;
    }

    /**
     * Returns the list itself, not a copy, so edits by a caller show here too; null until
     * setRefAnswer is called.
     */
    public ArrayList<String> getRefAnswer() {
        return refAnswer;
    }

    public void setRefAnswer(ArrayList<String> refAnswer) {
        this.refAnswer = refAnswer;
    }


    /**
     * The image path is stored as given; nothing here builds or checks it.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
