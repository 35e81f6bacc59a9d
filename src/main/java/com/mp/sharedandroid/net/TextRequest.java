/*
 * A Volley request that sends a string body through JsonRequest and delivers the decoded response
 * text without parsing it. Callers do any JSON or Parser work on that text.
 */
package com.mp.sharedandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

public class TextRequest extends JsonRequest<String> {


    public TextRequest(int method, String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body = ResponseUtils.decodeBody(response);
        // decodeBody returns null only when gzip decompression fails, and the error listener then
        // receives a ParseError.
        if (body == null) {
            return Response.error(new ParseError());
        } else {
            // The response's cache headers decide how Volley caches this text.
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
