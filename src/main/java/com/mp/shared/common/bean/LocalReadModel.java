/*
 * Holds a list of LocalReadBookModel entries parsed from the books array of a JSON object.
 */
package com.mp.shared.common.bean;

import com.mp.phone.module.logic.bean.LocalReadBookModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalReadModel {
    /**
     * Null until modelWithData or setBooks assigns it.
     */
    private ArrayList<LocalReadBookModel> books;

    //将json分析在实体类中
    public LocalReadModel modelWithData(Object jsonArray){
        LocalReadModel model = new LocalReadModel();
        // Replaces the receiver's list. The returned model is given this same list object.
        books = new ArrayList<>();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonArray.toString());
            // getJSONArray throws when books is absent. The catch then returns the new model with
            // books still null, because setBooks is skipped.
            JSONArray array = json.getJSONArray("books");
            for (int i = 0; i < array.length(); i++) {
                JSONObject one = array.getJSONObject(i);
                LocalReadBookModel m = new LocalReadBookModel();
                books.add(m.modelWithData(one));
            }
            model.setBooks(books);
        } catch (JSONException e) {
            // A non-object element also ends here, and the list attached so far is not set on the
            // returned model.
            e.printStackTrace();
        }
        return model;
    }

    public ArrayList<LocalReadBookModel> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<LocalReadBookModel> books) {
        this.books = books;
    }

    @Override
    public String toString() {
        return "LocalReadModel{" +
                "books=" + books +
                '}';
    }
}
