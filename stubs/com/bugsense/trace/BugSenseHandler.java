/*
 * Only logs the package name; the apiKey is never read.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash reporter, which no registry serves. It reports nothing anywhere:
 * it only logs when a session starts and closes.
 */
public class BugSenseHandler {

    public static final String TAG = "BugSense";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void closeSession(Context context) {
        Log.i(TAG, "session closed for " + context.getPackageName());
    }
}
