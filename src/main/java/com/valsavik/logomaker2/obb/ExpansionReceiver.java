/*
 * Broadcast receiver that, for each intent it gets, asks the expansion downloader library to start
 * ExpansionService if the expansion files still need downloading, and only logs a
 * NameNotFoundException.
 */
package com.valsavik.logomaker2.obb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ExpansionReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
