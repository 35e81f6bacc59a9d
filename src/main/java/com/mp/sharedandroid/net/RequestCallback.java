package com.mp.sharedandroid.net;

public interface RequestCallback {
    public enum ErrorType {
        AUTH_FAILURE_ERROR, NO_CONNECTION_ERROR, TIMEOUT_ERROR, SERVER_ERROR, NETWORK_ERROR, PARSE_ERROR;
    }

    public void onFailure(HttpRequest request, String string, ErrorType errorType, String ex);

    public void onSuccess(HttpRequest request, Object object, String string);

    public void onFinish(HttpRequest request);
}
