/*
 * Holds one day's study-time figures as strings and builds them from JSON. modelWithData turns its
 * argument's toString() into a JSONObject, copies seven keys into a fresh instance and returns it,
 * or null when the text is not a JSON object. The receiver's own fields are never touched, so any
 * instance, even an empty one, can act as the factory.
 */
package com.mp.phone.module.logic.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStudyTimeOneDayModel {

    private String date;

    /**
     * countTime : 0
     * otherTime : 0
     * readingTime : 0
     * exercisesTime : 23
     * bookStudyTime : 17
     * spokenTestTime : 19
     */

    private String countTime;// 统计
    private String otherTime;// 其他时间  目前没有
    private String readingTime;// 听读

    private String exercisesTime;// 本地同步题库考试
    private String spokenTestTime;// 口语测验     包含口语测试和机考口语模考
    private String bookStudyTime;// 书本学习  包含   听读时间和本地口语测验

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCountTime() {
        return countTime;
    }

    public void setCountTime(String countTime) {
        this.countTime = countTime;
    }

    public String getOtherTime() {
        return otherTime;
    }

    public void setOtherTime(String otherTime) {
        this.otherTime = otherTime;
    }

    public String getReadingTime() {
        return readingTime;
    }

    public void setReadingTime(String readingTime) {
        this.readingTime = readingTime;
    }

    public String getExercisesTime() {
        return exercisesTime;
    }

    public void setExercisesTime(String exercisesTime) {
        this.exercisesTime = exercisesTime;
    }

    public String getSpokenTestTime() {
        return spokenTestTime;
    }

    public void setSpokenTestTime(String spokenTestTime) {
        this.spokenTestTime = spokenTestTime;
    }

    public String getBookStudyTime() {
        return bookStudyTime;
    }

    public void setBookStudyTime(String bookStudyTime) {
        this.bookStudyTime = bookStudyTime;
    }

    /**
     * Values are read with optString, so a missing key gives an empty string rather than null, and
     * a number such as 23 comes back as "23". A null obj is not caught: toString() throws
     * NullPointerException.
     */
    public DataStudyTimeOneDayModel modelWithData(Object obj) {
        DataStudyTimeOneDayModel model = new DataStudyTimeOneDayModel();
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            model.setBookStudyTime(jsonObject.optString("bookStudyTime"));
            model.setSpokenTestTime(jsonObject.optString("spokenTestTime"));
            model.setExercisesTime(jsonObject.optString("exercisesTime"));
            model.setReadingTime(jsonObject.optString("readingTime"));
            model.setOtherTime(jsonObject.optString("otherTime"));
            model.setCountTime(jsonObject.optString("countTime"));
            model.setDate(jsonObject.optString("date"));

        } catch (JSONException e) {
            e.printStackTrace();
            // Only the JSONObject constructor can throw here, so a null result means the whole
            // text failed to parse, never that one key was bad.
            model = null;
        }
        return model;
    }

    @Override
    public String toString() {
        // Prints the fields in the same order modelWithData reads them.
        return "DataStudyTimeOneDayModel{" +
                "bookStudyTime='" + bookStudyTime + '\'' +
                ", spokenTestTime='" + spokenTestTime + '\'' +
                ", exercisesTime='" + exercisesTime + '\'' +
                ", readingTime='" + readingTime + '\'' +
                ", otherTime='" + otherTime + '\'' +
                ", countTime='" + countTime + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
