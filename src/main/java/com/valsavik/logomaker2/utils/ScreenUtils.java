package com.valsavik.logomaker2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Facilitates screen/pixel conversion.
 */

public class ScreenUtils {

    public static int dpToPixels(int dp, Context ctx) {
        Resources r = ctx.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        // Integer division by densityDpi / 160, so at 320 dpi 48 becomes 24.
        return dp / (displayMetrics.densityDpi / 160);
    }
}
