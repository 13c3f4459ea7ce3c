/*
 * Static helpers with no state of their own. The screen size in pixels comes from the resources'
 * display metrics, and the version code comes from the package manager.
 */
package com.valsavik.logomaker2.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the device and the installed app.
 */
public class EnvironmentUtils {

    /**
     * These are pixels for the current orientation, so width and height swap when the device
     * turns.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The manifest's versionCode, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
