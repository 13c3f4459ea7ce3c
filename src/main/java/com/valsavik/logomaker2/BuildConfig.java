package com.valsavik.logomaker2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
