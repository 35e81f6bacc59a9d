/*
 * Turns one unit object of a book's study-detail JSON into a model. Each entry of its activities
 * array is handed to BookActivitiesModel.modelWithData.
 */
package com.mp.shared.common.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One unit of a book's study detail: module, unit, name, date and its activities.
 */
public class BookStudyDetailModel {

    private String model;
    private String unit;
    private String name;
    private String date;
    /** activities **/
    private ArrayList<BookActivitiesModel> arrayList = new ArrayList<>();

    public String getModel() {
        return model;
    }

    public String getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<BookActivitiesModel> getArrayList() {
        return arrayList;
    }

    //将json分析在实体类中
    public BookStudyDetailModel modelWithData(JSONObject json) {
        BookStudyDetailModel detail = new BookStudyDetailModel();
        detail.model = json.optString("model");
        detail.unit = json.optString("unit");
        detail.name = json.optString("name");
        detail.date = json.optString("date");
        JSONArray activities = json.optJSONArray("activities");
        if (activities != null) {
            // One instance is reused as the parser for every entry.
            BookActivitiesModel parser = new BookActivitiesModel();
            for (int i = 0; i < activities.length(); i++) {
                try {
                    // getJSONObject throws when an entry is not an object. That entry is logged
                    // and skipped, and the loop goes on with the next index.
                    detail.arrayList.add(parser.modelWithData(activities.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return detail;
    }
}
