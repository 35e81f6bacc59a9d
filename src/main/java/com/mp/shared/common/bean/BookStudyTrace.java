/*
 * Records one day of study for a book: a date, the pages learned and the pages spoken.
 * modelWithData parses a JSON object into a new instance and flattens the page arrays into
 * space-separated text.
 */
package com.mp.shared.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BookStudyTrace {
    /** date **/
    private String date;
    /** learningPages **/
    private String learningPages;
    /** speakPages **/
    private String speakPages;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLearningPages() {
        return learningPages;
    }

    public void setLearningPages(String learningPages) {
        this.learningPages = learningPages;
    }

    public String getSpeakPages() {
        return speakPages;
    }

    public void setSpeakPages(String speakPages) {
        this.speakPages = speakPages;
    }

    @Override
    public String toString() {
        return "DDBBookStudyTrace{" +
                "date='" + date + '\'' +
                ", learningPages='" + learningPages + '\'' +
                ", speakPages='" + speakPages + '\'' +
                '}';
    }


    //将json分析在实体类中
    public BookStudyTrace modelWithData(Object jsonArray){
        BookStudyTrace model = new BookStudyTrace();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonArray.toString());
            model.setDate(json.optString("date"));
            // Reads the speakingPages key. If the value is the array ["3","5"], optString gives
            // its JSON text. Commas and quotes become spaces and the brackets are dropped, giving
            // " 3   5 " with one leading space, three spaces between and one trailing space. A
            // missing key gives an empty string.
            model.setSpeakPages(json.optString("speakingPages").replace(",", " ").replace("\"", " ").replace("[", "").replace("]", ""));
            model.setLearningPages(json.optString("learningPages").replace(",", " ").replace("\"", " ").replace("[", "").replace("]", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            // Only malformed input text reaches this point, and it returns null.
            model = null;
        }
        return model;
    }
}
