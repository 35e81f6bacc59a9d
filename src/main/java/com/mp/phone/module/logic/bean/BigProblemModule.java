/*
 * Read-only title and list of SmallProblemModule questions; with no setters, both stay null unless
 * they are filled from outside.
 */
package com.mp.phone.module.logic.bean;

import java.util.ArrayList;

/**
 * A part of an oral exam paper, with its questions.
 */
public class BigProblemModule {

    private String title;
    private ArrayList<SmallProblemModule> subTopic;

    public String getTitle() {
        return title;
    }

    public ArrayList<SmallProblemModule> getSubTopic() {
        return subTopic;
    }
}
