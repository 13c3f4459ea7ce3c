/*
 * CreateStub here never calls these.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the Play expansion downloader's client callbacks (the downloader is not served by
 * any registry).
 */
public interface IDownloaderClient {

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
