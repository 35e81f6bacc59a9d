/*
 * Models one API call and turns it into a Volley request lazily. HttpClient adds headers and
 * queues it. setAgent fires onStart. getRequest builds the Volley request on first use and caches
 * it: a TextRequest for JSON, or a StringApiRequest for form parameters. Both Volley listeners
 * lead to deliverSuccess or deliverFailure, which tell the agent the call is done before the
 * callback runs. The built request reads the one mutable headers map live, so headers added later
 * still go out if Volley has not read them yet.
 */
package com.mp.sharedandroid.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to a server: what to send, how to parse the answer, and whom to tell. Its Volley request is
 * built when it is sent, so headers set before then go with it. The callback runs on the main thread:
 * onStart when it is sent, then onSuccess with the parsed answer and the body, or onFailure, then onFinish.
 */
public class HttpRequest {

    /**
     * Chooses which Volley request class buildRequest creates.
     */
    public enum RequestFormat {
        /** Parameters go as a JSON body. */
        JSON_FORMAT,
        /** Parameters go form-encoded. */
        STRING_FORMAT
    }

    private final int method;
    private final RequestFormat format;
    private final String url;
    private final boolean withSession;
    /**
     * Values may be of any type: a JSON body keeps their types, while a form body uses
     * String.valueOf.
     */
    private final Map<String, ?> params;
    private final Parser parser;
    /**
     * Filled by copying the constructor's map, so later changes to the caller's map do not leak
     * in.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final RequestCallback callback;
    /**
     * Null until getRequest first builds it; the same Volley request is reused after that.
     */
    private Request<?> request;
    /**
     * May stay null; the deliver methods then skip the decrement.
     */
    private NetworkAgent agent;

    private HttpRequest(int method, RequestFormat format, String url, boolean withSession, Map<String, ?> params,
                        Parser parser, Map<String, String> headers, RequestCallback callback) {
        this.method = method;
        this.format = format;
        this.url = url;
        this.withSession = withSession;
        this.params = params;
        this.parser = parser;
        if (headers != null) {
            this.headers.putAll(headers);
        }
        this.callback = callback;
    }

    public static HttpRequest create(int method, RequestFormat format, String url, Map<String, ?> params,
                                     Parser parser, Map<String, String> headers, RequestCallback callback) {
        // This overload always marks the request as using the session.
        return new HttpRequest(method, format, url, true, params, parser, headers, callback);
    }

    /** withSession false: HttpClient adds none of the app's session headers (for other services). */
    public static HttpRequest create(int method, RequestFormat format, String url, boolean withSession,
                                     Map<String, ?> params, Parser parser, Map<String, String> headers,
                                     RequestCallback callback) {
        return new HttpRequest(method, format, url, withSession, params, parser, headers, callback);
    }

    /**
     * Returns the caller's own map, raw-typed. Changes made through it reach a form body, because
     * form parameters are read again at send time.
     */
    public Map getParams() {
        return params;
    }

    public boolean isWithSession() {
        return withSession;
    }

    /**
     * Merges into the current headers and overwrites keys that match exactly. A key that differs
     * only in case, such as "Cookie" against "cookie", sits beside the old one.
     */
    public void setHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    /** Adds a header unless one of that name is already set. */
    void addHeaderIfAbsent(String name, String value) {
        // The scan ignores case, so a caller's "COOKIE" blocks the "cookie" header that HttpClient
        // would add.
        for (String key : headers.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return;
            }
        }
        headers.put(name, value);
    }

    public void setAgent(NetworkAgent agent) {
        this.agent = agent;
        // onStart runs only here, when the agent is attached, not when the request is created or
        // built.
        if (callback != null) {
            callback.onStart(this);
        }
    }

    public Request<?> getRequest() {
        // The target URL and a JSON body are fixed at the first call. Form parameters and headers
        // are read again whenever Volley asks for them.
        if (request == null) {
            request = buildRequest();
        }
        return request;
    }

    private Map<String, String> stringParams() {
        Map<String, String> values = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values become empty strings; for example {"page": 2, "q": null} gives
                // page=2 and q= (empty). The LinkedHashMap keeps the order in which the source map
                // iterates.
                values.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return values;
    }

    private Request<?> buildRequest() {
        // The raw URL is encoded first and then resolved, so NetworkSettings sees the encoded
        // form.
        String target = NetworkSettings.resolve(ResponseUtils.urlEncode(url));
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                deliverSuccess(body);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverFailure(error);
            }
        };
        if (format == RequestFormat.JSON_FORMAT) {
            // GET or a null params map means no body. Otherwise params become one JSON object, for
            // example {"id":3}.
            String body = method == Request.Method.GET || params == null ? null : new JSONObject(params).toString();
            // The anonymous subclass returns the shared headers map, so Volley sees its contents
            // at send time.
            return new TextRequest(method, target, body, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }
            };
        }
        return new StringApiRequest(method, target, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Recomputed from the params map each time Volley asks.
                return stringParams();
            }
        };
    }

    private void deliverSuccess(String body) {
        if (agent != null) {
            // The agent is told first, so its count drops even without a callback or when
            // onSuccess throws.
            agent.decrement();
        }
        if (callback != null) {
            // A null parser passes null as the parsed result; the raw body is passed either way.
            callback.onSuccess(this, parser == null ? null : parser.parse(body), body);
            callback.onFinish(this);
        }
    }

    private void deliverFailure(VolleyError error) {
        if (agent != null) {
            agent.decrement();
        }
        if (callback != null) {
            // With a response body, content is that body decoded as UTF-8, for example a server's
            // error page. Without one, as on a timeout, content is the request's raw URL.
            String content = error.networkResponse != null && error.networkResponse.data != null
                    ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : url;
            // Falls back to toString because a VolleyError may carry no message.
            String message = error.getMessage() != null ? error.getMessage() : error.toString();
            callback.onFailure(this, content, errorTypeOf(error), message);
            callback.onFinish(this);
        }
    }

    /**
     * Maps Volley's error classes to the callback's types. NoConnectionError is tested before the
     * fallback, so only other errors, such as a plain NetworkError, become NETWORK_ERROR.
     */
    static RequestCallback.ErrorType errorTypeOf(VolleyError error) {
        if (error instanceof AuthFailureError) {
            return RequestCallback.ErrorType.AUTH_FAILURE_ERROR;
        } else if (error instanceof NoConnectionError) {
            return RequestCallback.ErrorType.NO_CONNECTION_ERROR;
        } else if (error instanceof TimeoutError) {
            return RequestCallback.ErrorType.TIMEOUT_ERROR;
        } else if (error instanceof ServerError) {
            return RequestCallback.ErrorType.SERVER_ERROR;
        } else if (error instanceof ParseError) {
            return RequestCallback.ErrorType.PARSE_ERROR;
        }
        return RequestCallback.ErrorType.NETWORK_ERROR;
    }
}
