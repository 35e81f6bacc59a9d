/*
 * Adapts Volley's transport to OkHttp. executeRequest copies a Volley request's timeout, URL,
 * headers, method and body into an OkHttp call and runs it synchronously on Volley's network
 * thread. It then wraps the status, headers and streamed body in Volley's HttpResponse. The client
 * passed in is never modified; each call derives a copy with its own timeouts.
 */
package com.mp.sharedandroid.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Performs Volley's requests with OkHttp: method, URL, headers and body go to OkHttp, and the status,
 * headers and body come back to Volley.
 */
public class ClientHttpStack extends BaseHttpStack {
    private final OkHttpClient client;

    public ClientHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Volley's per-request timeout is applied alike to connect, read and write. newBuilder
        // keeps the base client's connection pool and dispatcher.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Request headers are copied first and additionalHeaders second. header() replaces an
        // earlier value, so an additional header wins over a request header of the same name.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // A null Volley body means no OkHttp body; the content type comes from the Volley request.
        RequestBody requestBody = body == null ? null
                : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE accepts a null body, so it passes through as it is.
                builder.delete(requestBody);
                break;
            case Request.Method.POST:
                // OkHttp rejects POST and PUT without a body, so an empty body is sent instead.
                builder.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            case Request.Method.PUT:
                builder.put(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            // HEAD, OPTIONS, TRACE and PATCH are not mapped and fail here.
            default:
                throw new IllegalStateException("Unknown method type " + request.getMethod());
        }
        Response response = timed.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        // Copied by index, so repeated names such as several Set-Cookie lines each survive.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), headers);
        }
        // The body goes to Volley as an unread stream. contentLength is -1 when OkHttp does not
        // know the length.
        return new HttpResponse(response.code(), headers, (int) responseBody.contentLength(), responseBody.byteStream());
    }
}
