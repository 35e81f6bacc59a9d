/*
 * Keeps one process-wide Volley request queue. init must run before getRequestQueue, which
 * otherwise returns null.
 */
package com.mp.phone.module.base.ui.asyncimage;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley request queue holder
 */
public class RequestQueueHolder {
    private static RequestQueue requestQueue;

    /**
     * Each call builds a new queue and replaces the one held before.
     */
    public static void init(Context context, String identifier, String tag) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
