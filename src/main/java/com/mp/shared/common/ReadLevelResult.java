/*
 * Holds the reading-level service's status, message and typed payload as Gson fills them. It
 * offers no success test, so callers compare status themselves.
 */
package com.mp.shared.common;

/**
 * The reading-level service's answer, read by Gson: status "0" means success.
 */
public class ReadLevelResult<T> {
    private String status;
    private String msg;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
