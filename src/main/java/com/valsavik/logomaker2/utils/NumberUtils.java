package com.valsavik.logomaker2.utils;

/**
 * Central class to provide simple utility functionality.
 */
public class NumberUtils {

    /**
     * Maps float to number range.
     * @param ratio Float in range (0..1)
     * @param min Minimum of number range.
     * @param max Value scaled by the ratio and added to min.
     * @return min plus max scaled by ratio.
     */
    public static int map(float ratio, int min, int max) {
        // max is scaled, not treated as an upper bound: map(0.5f, 10, 100) gives 10 + 50 = 60.
        return (int) (min + max * ratio);
    }

}
