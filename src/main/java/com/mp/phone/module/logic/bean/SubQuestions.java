/*
 * Read-only id, title, optional picture path and option list. It is Serializable, as are the
 * SubjectOption entries it holds.
 */
package com.mp.phone.module.logic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One sub-question of a test question, with its options.
 */
public class SubQuestions implements Serializable {

    private String id;
    private String title;
    private String picPath;
    private List<SubjectOption> option;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicPath() {
        return picPath;
    }

    public List<SubjectOption> getOption() {
        return option;
    }
}
