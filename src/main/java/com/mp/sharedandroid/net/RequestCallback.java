package com.mp.sharedandroid.net;

public interface RequestCallback {
    public enum ErrorType {
        AUTH_FAILURE_ERROR, NO_CONNECTION_ERROR, TIMEOUT_ERROR, SERVER_ERROR, NETWORK_ERROR, PARSE_ERROR;
    }

    /** Called when the request is sent. */
    public default void onStart(HttpRequest request) {
    }

    /** Called when the request fails; callers that handle failures in onError get them there. */
    public default void onFailure(HttpRequest request, String string, ErrorType errorType, String ex) {
        onError(request, string, errorType, ex);
    }

    public default void onError(HttpRequest request, String string, ErrorType errorType, String ex) {
    }

    public void onSuccess(HttpRequest request, Object object, String string);

    public default void onFinish(HttpRequest request) {
    }
}
