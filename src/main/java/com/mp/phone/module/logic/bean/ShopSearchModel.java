/*
 * One name string with a getter and a setter; it is null until set.
 */
package com.mp.phone.module.logic.bean;

/**
 * A search text in the shop's search history.
 */
public class ShopSearchModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
