/*
 * Wraps the full list of Subject items; null until setItems is called.
 */
package com.mp.phone.module.logic.bean;

import java.util.ArrayList;

/**
 * 题目总集合
 */
public class SubjectList {
    private ArrayList<Subject> items;

    public ArrayList<Subject> getItems() {
        return items;
    }

    public void setItems(ArrayList<Subject> items) {
        this.items = items;
    }
}
