/*
 * Both methods write under the one tag "LogoMaker": log at verbose level and logI at info level.
 * They write only when LogoMaker.isDebuggable() returns true, and a null message is replaced by
 * "(null)" before that check.
 */
package com.valsavik.logomaker2.utils;

import android.util.Log;

import com.valsavik.logomaker2.LogoMaker;

/**
 * Central logging facility.
 */
public class Logger {

    public static final String NULL_MESSAGE = "(null)";
    public static final String LOG_TAG = "LogoMaker";

    /**
     * Simply logs normal messages.
     */
    public static void log(String message) {
        if (message == null) {
            message = NULL_MESSAGE;
        }

        if (LogoMaker.isDebuggable()) {
            Log.v(LOG_TAG, message);
        }
    }

    /**
     * Logs infos.
     */
    public static void logI(String info) {
        if (info == null) {
            info = NULL_MESSAGE;
        }
        if (LogoMaker.isDebuggable()) {
            Log.i(LOG_TAG, info);
        }
    }
}
