/*
 * Four read-only strings, id, name, picture and price. With no setters, they are filled from
 * outside.
 */
package com.mp.phone.module.logic.bean;

/**
 * A book recommended beside another; price is text.
 */
public class RecommendGoodModel {

    private String id;
    private String name;
    private String photo;
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }
}
