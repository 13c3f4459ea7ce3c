/*
 * Handles DownloadManager completion broadcasts for packet archives. It finds the downloaded file,
 * checks that every zip entry stays inside a new random folder under the purchased directory, and
 * extracts the archive there. It then records that folder against the packet through StylesManager
 * and broadcasts ACTION_PACKETS_CHANGED. Once the archive file has been found, it is deleted
 * whether extraction worked or not.
 */
package com.valsavik.logomaker2.packets;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.valsavik.logomaker2.MoreStylesActivity;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class DownloadReceiver extends BroadcastReceiver
{
    /**
     * Set at the start of each onReceive and read by fetchFile, so fetchFile must only run after
     * that assignment.
     */
    private DownloadManager mDownloadManager;

    /**
     * Default for an intent without a download id extra. Only this exact value is treated as
     * missing.
     */
    public static final long NOT_FOUND = -456;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        long packetId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, NOT_FOUND);
        if (packetId != NOT_FOUND)
            unzipFile(context, packetId);
    }

    private void unzipFile(Context context, long id)
    {
        // A fresh UUID folder name gives each extraction its own directory.
        UUID uuid = UUID.randomUUID();
        PersistenceManager manager = PersistenceManager.getInstance();
        File uuidDir = new File(manager.getPurchasedDir(), uuid.toString());
        uuidDir.mkdirs();

        // Null when the id isn't found or the download didn't succeed, and then nothing is
        // extracted or deleted.
        File packet = fetchFile(id);
        if (packet == null)
                return;
        String destination = uuidDir.getAbsolutePath();

        boolean unzipped = false;
        try
        {
            ZipFile packetArchive = new ZipFile(packet);
            List headers = packetArchive.getFileHeaders();
            // Every entry is checked before anything is extracted. One entry such as "../x" throws
            // a ZipException, so the whole archive is skipped and unzipped stays false.
            if (headers != null)
            {
                for (Object header : headers)
                {
                    String entryName = ((FileHeader) header).getFileName();
                    if (!isInsideDir(uuidDir, entryName))
                        throw new ZipException("Invalid entry in packet archive: " + entryName);
                }
            }
            packetArchive.extractAll(destination);
            unzipped = true;
        }
        catch (ZipException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // After a failed extraction the packet isn't registered and no broadcast goes out.
        if (unzipped)
        {
            StylesManager stylesManager = StylesManager.getInstance();
            // The packet is the one downloadPacket recorded for this download.
            Packet dataPacket = stylesManager.getPacketForDownload(id);
            stylesManager.registerPacket(dataPacket, uuidDir);

            Intent updated = new Intent(MoreStylesActivity.ACTION_PACKETS_CHANGED);
            context.sendBroadcast(updated);
        }
        // The archive is deleted in both outcomes, so a failed download can't be extracted again
        // from this file.
        packet.delete();
    }

    /**
     * Compares canonical paths, which resolve "..". With base /p/u, entry "a/b.png" becomes
     * /p/u/a/b.png and is accepted, while "../x" becomes /p/x and is rejected. The added separator
     * keeps /p/u2 from matching /p/u.
     */
    private static boolean isInsideDir(File dir, String entryName) throws IOException
    {
        String base = dir.getCanonicalPath();
        String target = new File(dir, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Returns the local file only when the download's status is successful, and null otherwise.
     * COLUMN_LOCAL_URI holds a file URI, so its path part is the file on disk.
     */
    private File fetchFile(long id)
    {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = mDownloadManager.query(query);

        File newFile = null;
        if (c.moveToFirst())
        {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int filePathIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL)
            {
                String packetFileName = c.getString(filePathIndex);
                Uri uri = Uri.parse(packetFileName);
                newFile = new File(uri.getPath());
            }
        }
        c.close();

        return newFile;

    }
}
