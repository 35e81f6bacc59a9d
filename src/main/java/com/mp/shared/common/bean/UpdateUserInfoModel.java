/*
 * A single public field that carries the server's success flag as text.
 */
package com.mp.shared.common.bean;

/**
 * The answer to a profile change.
 */
public class UpdateUserInfoModel {

    public String success;
}
