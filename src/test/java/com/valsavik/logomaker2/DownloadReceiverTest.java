/*
 * Tests what happens when a packet download finishes. The download helper starts the Retro
 * download through StylesManager and writes the archive where the request points. It then marks
 * the request successful, broadcasts ACTION_DOWNLOAD_COMPLETE, and checks that the downloaded file
 * has been removed. The tests then look at what the receiving code left: folders under the
 * purchased dir, whether StylesManager counts the packet as downloaded, the More Styles list
 * refresh, the object gallery, and whether ACTION_PACKETS_CHANGED was sent.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.Gallery;

import com.valsavik.logomaker2.packets.Packet;
import com.valsavik.logomaker2.packets.StylesManager;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DownloadReceiverTest extends AppTestBase {

    /**
     * Downloads the Retro packet as StylesManager asks for it; the download manager then finishes
     * with these bytes and announces it, to a fresh process if restart is set.
     */
    private static Packet download(byte[] archive, boolean restart) throws Exception {
        // Index 1 is Retro, the second entry of the manifest the test wrote, so the returned list
        // must keep the manifest's order.
        Packet retro = StylesManager.getInstance().fetchPacketsFromManifest().get(1);
        StylesManager.getInstance().downloadPacket(retro, "https://example.com/retro.zip");
        assertEquals(string(R.string.download_started), ShadowToast.getTextOfLatestToast());

        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Taking the count minus one as the newest id relies on the shadow numbering requests from
        // 0 in order. The same id goes into the broadcast.
        long id = shadowOf(manager).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        File target = new File(shadowOf(request).getDestination().getPath());
        // The request must point at a file named after Retro's purchaseId in the download dir;
        // writing the bytes there makes the download look complete.
        assertEquals(new File(PersistenceManager.getInstance().getDownloadDir(), "retro"), target);
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(archive);
        }
        // The receiving code queries this status, so it must read successful before the broadcast
        // goes out.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        if (restart) {
            // Dropping the instance means the broadcast is handled by a new StylesManager that
            // never saw downloadPacket.
            ReflectionHelpers.setStaticField(StylesManager.class, "mSharedInstance", null);
        }

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The receiver runs on the main looper; idling delivers the broadcast before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // The archive is gone even after a refused extraction, because the refused-archive test
        // passes through this same check.
        assertFalse(target.exists());
        return retro;
    }

    private static File[] extracted() {
        File[] dirs = PersistenceManager.getInstance().getPurchasedDir().listFiles();
        // listFiles returns null before the purchased dir exists; an empty array keeps the length
        // checks simple.
        return dirs == null ? new File[0] : dirs;
    }

    @Test
    public void aFinishedDownloadIsExtractedRegisteredAndRefreshesMoreStyles() throws Exception {
        ExpansionFiles.writeObb(ExpansionFiles.MANIFEST);
        MoreStylesActivity styles = MoreStylesActivityTest.open();
        // Waits until the manifest has loaded both packets, so that later changes come only from
        // the download.
        idleUntil(() -> MoreStylesActivityTest.list(styles).getAdapter().getCount() == 2);
        // An array is used because the anonymous observer can change only the contents of a final
        // variable.
        final int[] refreshed = {0};
        MoreStylesActivityTest.list(styles).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });

        Packet retro = download(ExpansionFiles.packet("Retro Mono", "Retro shapes"), false);

        assertEquals(1, extracted().length);
        assertTrue(new File(extracted()[0], "package.plist").exists());
        assertTrue(StylesManager.getInstance().isPacketDownloaded(retro));
        // Exactly one change shows the list was refreshed once for the finished download.
        assertEquals(1, refreshed[0]);
        MoreStylesActivityTest.assertPacketStylesShow("Retro Mono", "Retro shapes");
    }

    /**
     * A download that ends after the app was restarted is still registered, and two packets of one
     * category both show in it.
     */
    @Test
    public void aDownloadEndingAfterARestartIsRegisteredAndACategoryKeepsEveryPacket() throws Exception {
        ExpansionFiles.writeObb(ExpansionFiles.MANIFEST);
        // Both archives are Retro downloads in one category, and the second arrives after a
        // restart; the gallery count of 2 shows the second was added beside the first rather than
        // replacing it.
        download(ExpansionFiles.packet("Retro Mono", "Retro shapes"), false);
        Packet retro = download(ExpansionFiles.packet("Retro Serif", "Retro shapes"), true);
        assertTrue(StylesManager.getInstance().isPacketDownloaded(retro));

        NewImageActivity objects = launch(NewImageActivity.class);
        LogoEditingTest.openCategory(objects, "Retro shapes");
        assertEquals(2, ((Gallery) objects.findViewById(R.id.objects_gallery)).getAdapter().getCount());
    }

    @Test
    public void anArchiveWithAnEntryOutsideItsFolderIsRefused() throws Exception {
        ExpansionFiles.writeObb(ExpansionFiles.MANIFEST);
        // The entry named ../escaped would land beside the packet folder if entry names were
        // joined to it unchecked.
        Packet retro = download(ExpansionFiles.zip(Collections.singletonMap("../escaped", new byte[] {1})), false);

        assertFalse(new File(PersistenceManager.getInstance().getPurchasedDir(), "escaped").exists());
        // extracted()[0] expects the packet folder to exist; it must hold nothing.
        assertEquals(0, extracted()[0].list().length);
        assertFalse(StylesManager.getInstance().isPacketDownloaded(retro));
        // With no ACTION_PACKETS_CHANGED broadcast, More Styles is never told to refresh for a
        // refused packet.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(intent -> MoreStylesActivity.ACTION_PACKETS_CHANGED.equals(intent.getAction())));
    }
}
