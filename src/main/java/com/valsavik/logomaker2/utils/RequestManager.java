/*
 * A static holder for one shared Volley queue, built lazily from the application context kept by
 * init.
 */
package com.valsavik.logomaker2.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue. init keeps the application context; the queue and its
 * threads are made on first use.
 */
public class RequestManager {

    private static Context mContext;
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so the static field never
        // holds an activity.
        mContext = context.getApplicationContext();
    }

    public static RequestQueue getRequestQueue() {
        // init must have run before the first call, because the queue is built from mContext.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }
}
