/*
 * A single process-wide instance owns the Volley request queue that every HttpRequest is sent
 * through. init must run with a Context before addRequest; until then requests are counted but
 * never queued. addRequest links each request back to this agent and gives it a fresh retry
 * policy. increment and decrement adjust an atomic pending count.
 */
package com.mp.sharedandroid.net;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkAgent
{

    private static NetworkAgent instance;
    private AtomicInteger pendingCount = new AtomicInteger(0);

    //网络连接超时处理的策略
    public static int timeoutMs = 6000;

    /**
     * With Volley's DefaultRetryPolicy this allows one retry, and the multiplier 1 doubles the
     * timeout for that retry: 6000 ms, then 12000 ms. It reads timeoutMs only once, when the class
     * loads.
     */
    public static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, 1, 1F);
    private RequestQueue requestQueue;


    private int networkMode;
    private Context context;


    static
    {
        instance = new NetworkAgent();
    }

    private NetworkAgent()
    {
    }

    public static NetworkAgent getInstance()
    {
        return instance;
    }

    public void init(Context context)
    {
        this.context = context;

        OkHttpClient okHttpClient = TrustAllManager.createClient();
        //构建请求队列
        requestQueue = Volley.newRequestQueue(this.context, new ClientHttpStack(okHttpClient));
        // The cache is cleared at start-up so that responses cached in an earlier run are not
        // served.
        requestQueue.getCache().clear();
    }

    public void addRequest(HttpRequest request)
    {

        Log.d("MPNetworkAgent","addRequest");

        if(request != null  && request.getRequest() != null)
        {
            request.setAgent(this);
            // A new policy is made for each request because Volley's policy keeps a per-request
            // retry count and current timeout, which a shared instance would carry from one
            // request to the next.
            request.getRequest().setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1F));
            if(requestQueue != null)
            {
                requestQueue.add(request.getRequest());
            }

            // The count is raised even when the queue is still null, that is, before init.
            increment();
        }
    }

    /**
     * init must have run first so that context is set. Mode 0 uses Volley's default stack. Any
     * other value uses a plain OkHttpClient without the socket factory built by createClient. The
     * previous queue is replaced.
     */
    public void setNetworkMode(int mode)
    {
        this.networkMode = mode;
        if(this.networkMode == 0)
        {
            requestQueue = Volley.newRequestQueue(context);
        }
        else {
            requestQueue = Volley.newRequestQueue(context, new ClientHttpStack(new OkHttpClient()));
        }
    }

    public void increment()
    {
        pendingCount.incrementAndGet();
    }

    public void decrement()
    {
        pendingCount.decrementAndGet();
    }
}
