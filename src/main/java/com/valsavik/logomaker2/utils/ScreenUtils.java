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
        // One dp is densityDpi / 160 pixels, so at 320 dpi 48 becomes 96.
        return dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
