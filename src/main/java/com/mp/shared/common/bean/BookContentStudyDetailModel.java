/*
 * Wraps a list of BookStudyDetailModel entries parsed from the data array of a JSON object.
 */
package com.mp.shared.common.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContentStudyDetailModel {

    private ArrayList<BookStudyDetailModel> arrayList = new ArrayList<>();

    public ArrayList<BookStudyDetailModel> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<BookStudyDetailModel> arrayList) {
        this.arrayList = arrayList;
    }

    public BookContentStudyDetailModel modelWithData(Object jsonArray) {
        // Resets the receiver's list. That same list object is what the returned model ends up
        // holding.
        arrayList = new ArrayList<>();
        BookContentStudyDetailModel contentStudyDetailModel = new BookContentStudyDetailModel();
        JSONObject root=null;
        try {
            root = new JSONObject(jsonArray.toString());
            JSONArray array = root.optJSONArray("data");
            // A missing or non-array data key returns null before any list is attached.
            if(array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                BookStudyDetailModel model = new BookStudyDetailModel();
                arrayList.add(model.modelWithData(json));
                // Setting the list inside the loop means an empty data array skips this step, and
                // the returned model keeps its own default empty list.
                contentStudyDetailModel.setArrayList(arrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a non-object array element returns null instead of a partial
            // result.
            contentStudyDetailModel = null;
        }
        return contentStudyDetailModel;
    }

    /**
     * Always returns null.
     */
    public String getId() {
        return null;
    }
}
