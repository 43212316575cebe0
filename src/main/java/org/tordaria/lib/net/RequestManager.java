/*
 * Owns a single Volley request queue, built on the application context so that it doesn't hold an
 * activity alive; addRequest hands a request to that queue, which runs it.
 */
package org.tordaria.lib.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue of the app; subclasses set mInstance.
 */
public class RequestManager {
    protected static RequestManager mInstance;
    protected Context mContext;
    private RequestQueue mRequestQueue;

    protected RequestManager(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public void addRequest(Request<?> request) {
        mRequestQueue.add(request);
    }
}
