/*
 * Three read-only strings, email, photo and mobile, each null until filled from outside.
 */
package com.mp.phone.module.logic.bean;

/**
 * The user's account profile.
 */
public class UserInfo {

    private String email;
    private String photo;
    private String mobile;

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMobile() {
        return mobile;
    }
}
