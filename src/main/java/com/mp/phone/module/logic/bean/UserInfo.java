package com.mp.phone.module.logic.bean;

/**
 * The user's account profile.
 */
public class UserInfo {

    private String email;
    private String photo;

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }
}
