/*
 * Decides which session headers each request gets and queues it on NetworkAgent. Every public
 * sender goes through dispatch with two flags. enqueue and sendStudyRequest add Authorization and
 * the loginId cookie, enqueueDirect adds nothing, and the other senders add Authorization only.
 * Headers are added only when absent, so a value the caller set always wins. uploadFile skips the
 * queue and uses its own OkHttpClient, created on first use.
 */
package com.mp.sharedandroid.net;

import com.mp.sharedandroid.util.PrefsUtil;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends requests through NetworkAgent's queue. Each sender adds what its name says it sends, without
 * replacing a header the caller set: the user's Authorization, and the study session cookie
 * sessionId={"loginId":"..."}. A request created without session gets neither.
 */
public class HttpClient {
    private static OkHttpClient uploadClient;

    /**
     * Both values are read from PrefsUtil at dispatch time, not when the request was created.
     */
    private static void dispatch(HttpRequest request, boolean authorization, boolean sessionCookie) {
        if (request.isWithSession()) {
            String token = (String) PrefsUtil.get("Authorization", "");
            // An empty stored token adds no header at all rather than an empty one.
            if (authorization && !token.isEmpty()) {
                request.addHeaderIfAbsent("Authorization", token);
            }
            if (sessionCookie) {
                // Added even when no loginId is stored, which gives sessionId={"loginId":""}.
                request.addHeaderIfAbsent("cookie", "sessionId={\"loginId\":\"" + PrefsUtil.get("loginId", "") + "\"}");
            }
        }
        // Queued even when withSession is false; only the headers are skipped.
        NetworkAgent.getInstance().addRequest(request);
    }

    /** A request of the user's session: Authorization and the session cookie. */
    public static void enqueue(HttpRequest request) {
        dispatch(request, true, true);
    }

    /** Sent as it is, for services that take no cookie. */
    public static void enqueueDirect(HttpRequest request) {
        dispatch(request, false, false);
    }

    public static void execute(HttpRequest request) {
        dispatch(request, true, false);
    }

    public static void executeAsync(HttpRequest request) {
        dispatch(request, true, false);
    }

    public static void send(HttpRequest request) {
        dispatch(request, true, false);
    }

    /** Reads the answer in the given encoding. */
    public static void send(HttpRequest request, String encoding) {
        // The encoding is handed to ResponseUtils before queueing rather than stored on this
        // request.
        ResponseUtils.setEncoding(encoding);
        dispatch(request, true, false);
    }

    public static void sendRequest(HttpRequest request) {
        dispatch(request, true, false);
    }

    public static void sendStudyRequest(HttpRequest request) {
        dispatch(request, true, true);
    }

    /** The caller has set the cookie. */
    public static void sendCookieRequest(HttpRequest request) {
        dispatch(request, true, false);
    }

    public static void sendPasswordRequest(HttpRequest request) {
        dispatch(request, true, false);
    }

    /** Posts the file as the multipart part "file", with the params as fields; the callback runs off the main thread. */
    public static void uploadFile(String url, Map<String, String> params, String filePath, Callback callback) {
        // Created on the first upload and reused for later ones. It does not use the Volley queue
        // or its timeouts.
        if (uploadClient == null) {
            uploadClient = new OkHttpClient();
        }
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        // Resolved through NetworkSettings like queued requests, but not encoded with
        // ResponseUtils.urlEncode.
        Request.Builder request = new Request.Builder().url(NetworkSettings.resolve(url)).post(body.build());
        // Only Authorization is added here; uploads carry no session cookie.
        String token = (String) PrefsUtil.get("Authorization", "");
        if (!token.isEmpty()) {
            request.header("Authorization", token);
        }
        // The callback runs on OkHttp's threads, so it must switch to the main thread before it
        // touches views.
        uploadClient.newCall(request.build()).enqueue(callback);
    }
}
