/*
 * Volley request whose result is the response body, decoded to a String by
 * ResponseUtils.decodeBody. Volley calls parseNetworkResponse first, then hands a successful
 * result to deliverResponse, which casts it and passes it to the success listener through
 * deliverString.
 */
package com.mp.sharedandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class StringApiRequest extends Request {

    private final Response.Listener<String> listener;

    public StringApiRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverString((String) response);
    }

    protected void deliverString(String content) {
        listener.onResponse(content);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String content = ResponseUtils.decodeBody(response);
        // A null decode becomes a ParseError, which Volley routes to the error listener instead of
        // deliverResponse.
        if (content == null) {
            return Response.error(new com.android.volley.ParseError());
        } else {
            return Response.success(content, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
