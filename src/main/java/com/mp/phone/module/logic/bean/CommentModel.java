/*
 * Read-only strings for one comment: the writer's photo and login id, the text and its time. With
 * no setters, they are filled from outside.
 */
package com.mp.phone.module.logic.bean;

/**
 * A reader's comment on a book.
 */
public class CommentModel {

    private String photo;
    private String loginId;
    private String content;
    private String time;

    public String getPhoto() {
        return photo;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
