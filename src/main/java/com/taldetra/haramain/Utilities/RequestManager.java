/*
 * Wraps a single Volley request queue for the whole process. getInstance creates the singleton on
 * its first call, and later calls return that instance, ignoring their context argument.
 * sendArrayRequest and sendObjectRequest wrap a URL and its listeners in a JSON request with no
 * body and enqueue it. Volley performs the request off the main thread and calls the listeners
 * back on the main thread.
 */
package com.taldetra.haramain.Utilities;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager {
    private static final String TAG = RequestManager.class.getSimpleName();

    public static final int GET = com.android.volley.Request.Method.GET;
    public static final int POST = com.android.volley.Request.Method.POST;

    private static RequestManager mInstance;
    /**
     * Static, and set only by the one constructor call; the queue is built from this context's
     * application context, so later contexts have no effect.
     */
    private static Context mCtx;
    private RequestQueue mRequestQueue;

    public static final int ARRAY = 0;
    public static final int OBJECT = 1;

    /**
     * Private so that getInstance is the only way to create the object; building the queue here
     * means it exists before the first request.
     */
    private RequestManager(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances, each
     * with its own queue.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager(context);
        }
        return mInstance;
    }

    /**
     * Lazy creation; because the constructor already calls this, later calls just return the
     * existing queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * The array request keeps Volley's default retry policy, unlike sendObjectRequest, which
     * lengthens the timeout; errors from either go to eListener.
     */
    public void sendArrayRequest(int method, String url, Response.Listener<JSONArray> responseListener, Response.ErrorListener eListener)
    {
        Log.d(TAG, "Sending request to "+url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(method, url,
                null, responseListener, eListener);

        addToRequestQueue(jsonArrayRequest);
    }

    public void sendObjectRequest(int method, String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener eListener)
    {
        Log.d(TAG, "Sending request to "+url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url,
                null, responseListener, eListener);
        // 30000 ms is the timeout for the first attempt; Volley's default retry count and backoff
        // multiplier then grow the timeout for each retry.
        int socketTimeout =  30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        addToRequestQueue(jsonObjectRequest);

    }
}
