/*
 * Holds one server answer, with a typed payload, whose fields Gson fills by name. Callers pick the
 * success test that matches the service that answered.
 */
package com.mp.shared.common;

/**
 * The servers' common answer, read by Gson: errorCode "200" means success. The account (pep) services
 * answer with err_code, "0" meaning success, and err_desc.
 */
public class NetworkResult<T> {
    private String errorCode;
    private String errorMsg;
    private String timeStamp;
    private String err_code;
    private String err_desc;
    private T data;

    /**
     * Only the exact string "200" counts, so a null or missing errorCode means failure.
     */
    public boolean isGood() {
        return "200".equals(errorCode);
    }

    /**
     * Checks only err_code and ignores errorCode, because the account services report success
     * separately.
     */
    public boolean pepIsGood() {
        return "0".equals(err_code);
    }

    public T getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getErr_desc() {
        return err_desc;
    }

    @Override
    public String toString() {
        return "NetworkResult{errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", err_code=" + err_code
                + ", err_desc=" + err_desc + ", data=" + data + "}";
    }
}
