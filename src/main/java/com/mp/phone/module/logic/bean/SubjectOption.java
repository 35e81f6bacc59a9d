/*
 * Read-only key, content and picPath, plus a select flag that only setSelect writes. select starts
 * false, and this class has no getter for it.
 */
package com.mp.phone.module.logic.bean;

import java.io.Serializable;

/**
 * One option of a question: its key (the answer sent), its text or picture, and whether it is chosen.
 */
public class SubjectOption implements Serializable {

    private String key;
    private String content;
    private String picPath;
    private boolean select;

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
