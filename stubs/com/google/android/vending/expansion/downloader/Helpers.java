/*
 * Paths come only from the package name and the external storage root; doesFileExist treats a size
 * mismatch as missing.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Play expansion downloader's helpers: the expansion file names and the size
 * check on Android/obb/&lt;package&gt;/ of external storage.
 */
public class Helpers {

    /**
     * "main.3.com.example.obb" for the main file of version 3, "patch.3.com.example.obb" else.
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static File getSaveFilePath(Context c) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
    }

    /**
     * True when the file is there with exactly fileSize bytes; a file of another size is deleted
     * when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(getSaveFilePath(c), fileName);
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }
}
