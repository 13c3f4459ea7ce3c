/*
 * Initializes RequestManager and ImageCacheManager when the application starts, and keeps the
 * application context in a static field for code that has no context of its own.
 */
package com.valsavik.logomaker2;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.valsavik.logomaker2.utils.ImageCacheManager;
import com.valsavik.logomaker2.utils.RequestManager;

public class LogoMaker extends Application{
    
    private static final Bitmap.CompressFormat CACHE_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final int DISK_CACHE_SIZE = 5*1024*1024;        //5 MB
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value.
     */
    private static final int CACHE_QUALITY = 100;
    
    private static Context mContext;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        RequestManager.init(this);
        ImageCacheManager.getInstance().init(this, getPackageCodePath(), DISK_CACHE_SIZE, CACHE_FORMAT, CACHE_QUALITY);
        mContext = getApplicationContext();
    }
    
    public static Context getContext() {
        return mContext;
    }
    
    public static boolean isDebuggable(){
        // Reads FLAG_DEBUGGABLE from the app's info; onCreate must have set mContext first.
        return (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
}
