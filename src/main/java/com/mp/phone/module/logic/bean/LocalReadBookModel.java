/*
 * One read book, built from JSON by modelWithData; every field is a string and read-only once
 * parsed.
 */
package com.mp.phone.module.logic.bean;

import org.json.JSONObject;

/**
 * A book the user has read with the pen. type "SPEAKING" marks an oral exam book.
 */
public class LocalReadBookModel {

    private String id;
    private String name;
    private String displayName;
    private String photo;
    private String lastReading;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLastReading() {
        return lastReading;
    }

    public String getType() {
        return type;
    }

    //将json分析在实体类中
    public LocalReadBookModel modelWithData(JSONObject json) {
        LocalReadBookModel book = new LocalReadBookModel();
        book.id = json.optString("id");
        book.name = json.optString("name");
        book.displayName = json.optString("displayName");
        book.photo = json.optString("photo");
        book.lastReading = json.optString("lastReading");
        book.type = json.optString("type");
        return book;
    }
}
