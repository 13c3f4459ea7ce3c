/*
 * A lazily made singleton whose init prunes the cache folder. It lists the files, sorts them
 * oldest first by modification time, and deletes from the front until the running total fits the
 * limit.
 */
package com.valsavik.logomaker2.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The disk cache for downloaded images: a folder in the app's cache dir, named after uniqueName,
 * that init keeps under cacheSize bytes by dropping the oldest files first.
 */
public class ImageCacheManager {

    private static ImageCacheManager mInstance;

    public static ImageCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheManager();
        }
        return mInstance;
    }

    /**
     * format and quality are how cached images are stored; init itself stores none.
     */
    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat format, int quality) {
        // The hash in hex gives a folder name made only of file-safe characters; for example, a
        // hash of 255 gives images_ff.
        File cacheDir = new File(context.getCacheDir(), "images_" + Integer.toHexString(uniqueName.hashCode()));
        cacheDir.mkdirs();

        File[] files = cacheDir.listFiles();
        // listFiles returns null when the folder could not be made or read, so there is nothing to
        // prune.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Example: files of 40, 30 and 50 bytes, oldest first, with cacheSize 70. The total is
        // 120; deleting the first leaves 80, deleting the second leaves 50, and the loop stops.
        for (int i = 0; i < files.length && total > cacheSize; i++) {
            // The length is read before the delete, because a deleted file reports length 0.
            total -= files[i].length();
            files[i].delete();
        }
    }
}
