package com.mp.phone.module.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStudyTimesModel {

    private ArrayList<DataStudyTimeOneDayModel> list = new ArrayList<DataStudyTimeOneDayModel>();

    public ArrayList<DataStudyTimeOneDayModel> getList() {
        return list;
    }

    public void setList(ArrayList<DataStudyTimeOneDayModel> list) {
        this.list = list;
    }

    /**
     * The returned model holds a list of its own, so each call gives only the days of obj.
     */
    public DataStudyTimesModel modelWithData(Object obj) {
        DataStudyTimesModel model = new DataStudyTimesModel();
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());

                JSONArray item = new JSONArray();
            // Without a "dateStudyTimes" array the array stays empty, giving an empty list.
            if (jsonObject.optJSONArray("dateStudyTimes") != null) {
                item = jsonObject.optJSONArray("dateStudyTimes");
            }
                for (int i = 0; i < item.length(); i++) {
                    JSONObject object = item.optJSONObject(i);
                    DataStudyTimeOneDayModel m = new DataStudyTimeOneDayModel();
                    model.list.add(m.modelWithData(object));
                }
        } catch (JSONException e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }
}
