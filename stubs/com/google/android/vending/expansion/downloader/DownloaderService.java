/*
 * Every start is stopped at once by its own startId, and START_NOT_STICKY keeps the system from
 * restarting it.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the Play expansion downloader's service. It has no licence server to ask, so the
 * licence check always refuses and nothing is downloaded; the service then stops itself.
 */
public abstract class DownloaderService extends Service {

    public static final String TAG = "ExpansionDownloader";

    /**
     * The app's licensing key, from the Play console.
     */
    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isLicensed(getPublicKey())) {
            Log.w(TAG, "licence check refused for " + getPackageName() + ": nothing downloaded");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The stand-in has no licence server to ask with the key, so every check is refused.
     */
    private boolean isLicensed(String publicKey) {
        return false;
    }
}
