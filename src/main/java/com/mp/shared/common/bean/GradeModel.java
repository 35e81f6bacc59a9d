/*
 * Pairs a grade's id with its display name; both are read-only here.
 */
package com.mp.shared.common.bean;

/**
 * A grade the user can choose.
 */
public class GradeModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
