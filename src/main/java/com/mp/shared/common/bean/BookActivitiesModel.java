/*
 * Describes one book activity (id, number, sort, name, smile and duration) along with its list of
 * sentence models, and can build itself from JSON. modelWithData parses the argument's text as a
 * JSON object into a fresh instance. It reads each scalar with optString, so absent keys become
 * empty strings. It then converts each element of the sentences array through
 * BookSentencesModel.modelWithData. Callers receive the new instance, but the sentences list it
 * carries is also stored on the instance the method was called on.
 */
package com.mp.shared.common.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookActivitiesModel {

    private String id;
    /** number **/
    private String number;
    /** sort **/
    private String sort;
    /** smile **/
    private String smile;
    /** name **/
    private String name;
    /** duration **/
    private String duration;
    /** sentences **/
    private ArrayList<BookSentencesModel> sentences = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmile() {
        return smile;
    }

    public void setSmile(String smile) {
        this.smile = smile;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ArrayList getSentences() {
        return sentences;
    }

    public void setSentences(ArrayList sentences) {
        this.sentences = sentences;
    }

    //将json分析在实体类中
        public BookActivitiesModel modelWithData(Object jsonArray){
        // Fields are set on this new object, not on the receiver. Only the sentences list touches
        // the receiver's own field.
        BookActivitiesModel model = new BookActivitiesModel();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonArray.toString());
            model.setId(json.optString("id"));
            model.setNumber(json.optString("number"));
            model.setSort(json.optString("sort"));
            model.setName(json.optString("name"));
            model.setSmile(json.optString("smile"));
            model.setDuration(json.optString("duration"));
             // Without a sentences array, the returned model keeps its own default empty list.
             if (json.optJSONArray("sentences") != null) {
                // This replaces the receiver's list. Setting it on the returned model below means
                // both objects share the same list object afterward.
                sentences = new ArrayList<BookSentencesModel>();
                JSONArray arj = json.optJSONArray("sentences");
                // A single BookSentencesModel serves as the parser for every element. Each call's
                // return value is what gets added.
                BookSentencesModel m = new BookSentencesModel();
                 for (int i = 0; i < arj.length(); i++) {
                     JSONObject one = arj.getJSONObject(i);
                     sentences.add(m.modelWithData(one));
                 }
                 model.setSentences(sentences);
            }
        } catch (JSONException e) {
            // A JSONException, such as a non-object element in sentences, still returns the model
            // with whatever fields were set before the failure.
            e.printStackTrace();
        }
        return model;
    }

    public String getId() {
        return id;
    }
}
