/*
 * Lifecycle hooks for a single HttpRequest. Only onSuccess must be implemented. By default
 * onFailure forwards to onError, so an implementation can override either one. An override of
 * onFailure that does not call the default stops onError from being reached.
 */
package com.mp.sharedandroid.net;

public interface RequestCallback {
    public enum ErrorType {
        AUTH_FAILURE_ERROR, NO_CONNECTION_ERROR, TIMEOUT_ERROR, SERVER_ERROR, NETWORK_ERROR, PARSE_ERROR;
    }

    /** Called when the request is sent. */
    public default void onStart(HttpRequest request) {
    }

    /** Called when the request fails; callers that handle failures in onError get them there. */
    public default void onFailure(HttpRequest request, String content, ErrorType errorType, String message) {
        onError(request, content, errorType, message);
    }

    public default void onError(HttpRequest request, String content, ErrorType errorType, String message) {
    }

    public void onSuccess(HttpRequest request, Object result, String body);

    public default void onFinish(HttpRequest request) {
    }
}
