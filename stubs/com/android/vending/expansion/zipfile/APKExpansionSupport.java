/*
 * Unlike the real library, this skips the check that external storage is mounted, and it looks for
 * the main file even when mainVersion is 0.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the Play expansion zip library (not served by any registry): opens the app's
 * expansion files in Android/obb/&lt;package&gt;/ as one zip.
 */
public class APKExpansionSupport {

    /**
     * Takes the main file of mainVersion and, when patchVersion is above 0, the patch file, each
     * only if it exists; entries of the patch hide those of the main file.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        File dir = Helpers.getSaveFilePath(ctx);
        List<File> files = new ArrayList<File>();
        File main = new File(dir, Helpers.getExpansionAPKFileName(ctx, true, mainVersion));
        if (main.isFile()) {
            files.add(main);
        }
        if (patchVersion > 0) {
            File patch = new File(dir, Helpers.getExpansionAPKFileName(ctx, false, patchVersion));
            if (patch.isFile()) {
                files.add(patch);
            }
        }
        return new ZipResourceFile(files);
    }
}
