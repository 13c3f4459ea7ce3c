/*
 * The app's subclass of the downloader library's service, which does the fetching itself; this
 * class only answers the key request.
 */
package com.valsavik.logomaker2.obb;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's downloader service for its main expansion file.
 */
public class ExpansionService extends DownloaderService {

    /**
     * No licensing key is made for this build, so the downloader's licence check cannot pass.
     */
    @Override
    public String getPublicKey() {
        return null;
    }
}
