/*
 * Reads from the app's main APK expansion zip: it checks that the file is present, reads the
 * packet manifest as UTF-8 text, opens single entries as streams and copies entries to files. One
 * lazily created shared instance is used, and its constructor creates the obb folder under
 * external storage. Each read opens the archive again through getMainFile. When the archive can't
 * be opened, a read returns null or false, so callers must check results instead of catching
 * exceptions. The one exception is fetchManifest, which throws ObbException when the archive has
 * no manifest entry.
 */
package com.valsavik.logomaker2.obb;

import android.content.Context;
import android.os.Environment;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;
import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.packets.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

public class ObbManager
{
    /**
     * Top folder inside the archive; obbPathForPacket prefixes packet zips with it.
     */
    public static final String ROOT_FOLDER = "main";
    private static final String MANIFEST_FILE_PATH = "main/manifest.json";

    private File mObbDir;
    private static ObbManager mSharedManager;

    /**
     * Creates the shared instance on the first call, and later calls get the same object.
     */
    public static ObbManager getInstance()
    {
        if (mSharedManager == null)
            mSharedManager = new ObbManager();
        return mSharedManager;
    }

    /**
     * Needs LogoMaker's context to be set before the first call, because the folder is <external
     * storage>/Android/obb/<package name>.
     */
    public ObbManager()
    {
        File storageDir = Environment.getExternalStorageDirectory();
        String packageName = LogoMaker.getContext().getPackageName();
        mObbDir = new File(storageDir, "Android/obb/" + packageName);
        mObbDir.mkdirs();
    }

    /**
     * For example, purchase id "neon" gives "main/neon.zip". A packet without a purchase id gives
     * null.
     */
    public String obbPathForPacket(Packet packet)
    {
        String purchaseId = packet.getPurchaseId();
        String filePath = null;
        if (purchaseId != null)
            filePath = ROOT_FOLDER + "/" + purchaseId + ".zip";
        return filePath;
    }

    /**
     * Takes the expansion version from resources, builds the main expansion file name for it, and
     * checks that the file exists with exactly fileSize bytes. The false argument tells the helper
     * not to delete a file whose size doesn't match.
     */
    public boolean isMainFilePresent(long fileSize)
    {
        Context context = LogoMaker.getContext();
        int version = context.getResources().getInteger(R.integer.main_expansion_version);

        String apkFileName = Helpers.getExpansionAPKFileName(context, true, version);
        return Helpers.doesFileExist(context, apkFileName, fileSize, false);
    }

    /**
     * Returns null when the archive can't be opened or reading fails (the failure is logged). It
     * throws ObbException only when the manifest entry is absent.
     */
    public String fetchManifest(int obbVersion) throws ObbException
    {
        String manifest = null;
        ZipResourceFile zipFile = getMainFile(obbVersion);
        if (zipFile == null)
            return null;

        InputStream manifestStream = null;
        Writer writer = new StringWriter();
        try
        {
            manifestStream = zipFile.getInputStream(MANIFEST_FILE_PATH);
            if (manifestStream == null)
                throw new ObbException("No manifest inside obb file!");

            IOUtils.copy(manifestStream, writer, "utf-8");

            manifest = writer.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(manifestStream);
            IOUtils.closeQuietly(writer);
        }
        return manifest;
    }

    /**
     * The caller owns the returned stream and must close it. The result is null when the archive
     * can't be opened or reading the entry fails.
     */
    public InputStream loadFileFromExpansion(int obbVersion, String innerPath)
    {
        InputStream is = null;
        ZipResourceFile zipFile = getMainFile(obbVersion);
        if (zipFile == null)
            return null;
        try
        {
            is = zipFile.getInputStream(innerPath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Writes the entry over destination and returns false when the archive, the entry or the copy
     * fails.
     */
    public boolean copyFileFromExpansion(int obbVersion, String innerPath, File destination)
    {
        ZipResourceFile zipFile = getMainFile(obbVersion);
        if (zipFile == null)
            return false;

        InputStream istream = null;
        OutputStream ostream = null;
        // Starts as true and turns false only in the IOException path. The early returns above and
        // below report failure on their own.
        boolean finishedSuccessfully = true;

        try
        {
            istream = zipFile.getInputStream(innerPath);
            // Returning here still runs the finally block, and the null checks there skip the
            // streams that never opened.
            if (istream == null)
                return false;

            ostream = new FileOutputStream(destination);
            IOUtils.copy(istream, ostream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            finishedSuccessfully = false;
        }
        finally
        {
            if (istream != null)
                IOUtils.closeQuietly(istream);
            if (ostream != null)
                IOUtils.closeQuietly(ostream);
        }
        return finishedSuccessfully;
    }

    /**
     * Passes 0 as the patch version, so only the main file of obbVersion is opened. An IOException
     * is logged and gives null.
     */
    private ZipResourceFile getMainFile(int obbVersion)
    {
        Context context = LogoMaker.getContext();
        ZipResourceFile zipFile = null;
        try
        {
            zipFile = APKExpansionSupport.getAPKExpansionZipFile(context, obbVersion, 0);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return zipFile;
    }
}
