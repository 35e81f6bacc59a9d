/*
 * Holds one book's learning summary: name, learned and spoken durations, id, gold, ranking, photo,
 * last reading and a type string. modelWithData reads these from the bookLearningInfo object
 * nested in the given JSON, mapping several keys to differently named fields. The nested Type enum
 * pairs four study categories with Chinese display names. The parser stores type as a raw string
 * and does not convert it to the enum.
 */
package com.mp.shared.common.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OneBookStudyInfo {
    /** name **/
    private String name;
    /** learningDuration **/
    private String learningDuration;

    private String lastReading;

    private String bookId;

    private String gold;

    private String ranking;

    private String photo;

    private String speakingDuration;

    private String type;

    public String getLastReading() {
        return lastReading;
    }

    public void setLastReading(String lastReading) {
        this.lastReading = lastReading;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLearningDuration() {
        return learningDuration;
    }

    public void setLearningDuration(String learningDuration) {
        this.learningDuration = learningDuration;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSpeakingDuration() {
        return speakingDuration;
    }

    public void setSpeakingDuration(String speakingDuration) {
        this.speakingDuration = speakingDuration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return null;
    }

    /**
     * Lists every field except lastReading and type.
     */
    @Override
    public String toString() {
        return "DDBOneBookStudyInfo{" +
                "name='" + name + '\'' +
                ", learningDuration='" + learningDuration + '\'' +
                ", bookId='" + bookId + '\'' +
                ", gold='" + gold + '\'' +
                ", ranking='" + ranking + '\'' +
                ", photo='" + photo + '\'' +
                ", speakingDuration='" + speakingDuration + '\'' +
                '}';
    }

    /**
     * The categories are textbook study, extracurricular reading, after-class exercises and other.
     */
    public enum Type implements Serializable {
        STUDY("课本学习"),
        READ("课外阅读"),
        TEST("课后练习"),
        OTHER("其他");
        private String name;

        private Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants are single shared instances, so renaming one changes the name every user
         * of that constant sees for the rest of the process.
         */
        public void setName(String name) {
            this.name = name;
        }
    }
    //将json分析在实体类中
    public OneBookStudyInfo modelWithData(Object jsonArray){
        OneBookStudyInfo model = new OneBookStudyInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonArray.toString());
            // A missing bookLearningInfo throws before any field is set. The catch then returns a
            // model whose fields are all null.
            JSONObject js = json.getJSONObject("bookLearningInfo");
            model.setName(js.optString("name"));
            // The learned-duration value comes from the learnedDuration key, and bookId comes from
            // id.
            model.setLearningDuration(js.optString("learnedDuration"));
            model.setBookId(js.optString("id"));
            model.setGold(js.optString("gold"));
            model.setRanking(js.optString("ranking"));
            model.setPhoto(js.optString("photo"));
            model.setLastReading(js.optString("lastReading"));
            model.setSpeakingDuration(js.optString("speakingDuration"));
            // opt returns the raw value, so an absent key gives null. A number or JSON null value
            // makes this cast throw ClassCastException, which the JSONException handler does not
            // catch.
            model.setType((String) js.opt("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }
}
