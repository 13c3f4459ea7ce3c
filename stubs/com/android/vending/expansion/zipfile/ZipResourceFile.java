/*
 * Every lookup reopens the zips, last first, and copies the whole entry into memory; an empty file
 * list gives null.
 */
package com.android.vending.expansion.zipfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Replacement for the Play expansion zip library's reader, over java.util.zip: one or more zip
 * files read as one, the later files hiding entries of the earlier ones.
 */
public class ZipResourceFile {

    private final List<File> mFiles;

    public ZipResourceFile(List<File> files) {
        mFiles = files;
    }

    /**
     * The entry's bytes, read whole; null when no file holds the entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (int i = mFiles.size() - 1; i >= 0; i--) {
            ZipFile zip = new ZipFile(mFiles.get(i));
            try {
                ZipEntry entry = zip.getEntry(assetPath);
                if (entry != null) {
                    return new ByteArrayInputStream(IOUtils.toByteArray(zip.getInputStream(entry)));
                }
            } finally {
                zip.close();
            }
        }
        return null;
    }
}
