/*
 * Covers the saved logos pager: paging, the counter text, editing, deleting, placing and
 * exporting, and skipping files that do not read as logos. Logos are written straight through
 * PersistenceManager before the screen opens, and open waits until the pager has an adapter
 * because the logos load asynchronously. shownText draws the screen and reads the first text
 * element of the logo on show, which lets the tests tell which logo is current.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.model.LogoElementFactory;
import com.valsavik.logomaker2.model.TextElement;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SavedLogosActivityTest extends AppTestBase {

    /**
     * Saves a one-element logo and sleeps 2 ms, so two saves in a row never fall within the same
     * millisecond.
     */
    private static Logo save(String text) throws Exception {
        Logo logo = new Logo();
        logo.addElement(LogoElementFactory.fromText(text));
        PersistenceManager.getInstance().saveLogo(logo);
        Thread.sleep(2);
        return logo;
    }

    private static SavedLogosActivity open() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.my_logos_btn).performClick();
        SavedLogosActivity saved = follow(main, SavedLogosActivity.class);
        idleUntil(() -> pager(saved).getAdapter() != null);
        return saved;
    }

    private static ViewPager pager(SavedLogosActivity saved) {
        return (ViewPager) saved.findViewById(R.id.logos_view_pager);
    }

    private static String info(SavedLogosActivity saved) {
        return ((TextView) saved.findViewById(R.id.info_text_view)).getText().toString();
    }

    private static String shownText(SavedLogosActivity saved) {
        Editor.frame(saved);
        return ((TextElement) Editor.logoView(saved).getLogo().getElements().get(0)).getContent();
    }

    @Test
    public void pagesEditDeleteAndHome() throws Exception {
        save("First");
        save("Second");
        SavedLogosActivity saved = open();
        assertEquals(2, pager(saved).getAdapter().getCount());
        // The counter reads current position over total, counting from 1.
        assertEquals("1 of 2", info(saved));
        // The count reads on one line beside the five buttons, all whole on the screen.
        int screen = Editor.frame(saved).getWidth();
        assertEquals(1, ((TextView) saved.findViewById(R.id.info_text_view)).getLineCount());
        assertTrue(saved.findViewById(R.id.delete_logo_btn).getRight() <= screen);
        // Moving the pager updates the counter right away.
        pager(saved).setCurrentItem(1);
        assertEquals("2 of 2", info(saved));

        // Edit opens the editor with the current logo and its one element.
        saved.findViewById(R.id.edit_logo_btn).performClick();
        Logo editing = Editor.logo(follow(saved, NewLogoActivity.class));
        assertEquals(1, editing.elementCount());

        pager(saved).setCurrentItem(0);
        String first = shownText(saved);
        // Deletion finishes in the background; afterwards one logo is left and a different text is
        // on show.
        saved.findViewById(R.id.delete_logo_btn).performClick();
        idleUntil(() -> "1 of 1".equals(info(saved)));
        assertEquals(1, PersistenceManager.getInstance().savedLogosCount());
        assertFalse(first.equals(shownText(saved)));

        // Deleting the only logo left empties the store and closes the screen.
        saved.findViewById(R.id.delete_logo_btn).performClick();
        assertTrue(saved.isFinishing());
        assertEquals(0, PersistenceManager.getInstance().savedLogosCount());

        // A fresh save lets the screen open again to check the home button.
        save("Third");
        SavedLogosActivity again = open();
        again.findViewById(R.id.home_btn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void placeAndExport() throws Exception {
        Logo logo = save("Placed");
        SavedLogosActivity saved = open();
        Editor.frame(saved);

        saved.findViewById(R.id.place_logo_btn).performClick();
        Intent place = shadowOf(saved).getNextStartedActivity();
        assertEquals(PlaceLogoActivity.class.getName(), place.getComponent().getClassName());
        // The logo travels as a serializable extra, so it is matched by file name rather than by
        // identity.
        assertEquals(logo.getFileName(), ((Logo) place.getSerializableExtra(PlaceLogoActivity.EXTRA_LOGO)).getFileName());

        // Export row 0 writes the PNG beside the gallery images and scans it.
        saved.findViewById(R.id.export_logo_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleUntil(() -> string(R.string.logo_exported).equals(ShadowToast.getTextOfLatestToast()));
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                string(R.string.app_name) + "/" + logo.getFileName().replace(".logo", ".png"));
        assertTrue(png.length() > 0);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(png), broadcasts.get(broadcasts.size() - 1).getData());

        // Sharing hands the chooser the same PNG path the gallery export wrote.
        saved.findViewById(R.id.export_logo_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleUntil(() -> shadowOf(saved).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(png), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void filesThatAreNotLogosAreLeftOut() throws Exception {
        save("Good");
        // Writes plain text and a serialized File into the saved logos folder, so both carry the
        // .logo ending without being logos.
        File dir = new File(PersistenceManager.getInstance().getDataDir(), "saved_logos");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "garbage.logo"))) {
            out.write("not a logo".getBytes());
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "file.logo")))) {
            out.writeObject(new File("/outside"));
        }
        // The count covers every file in the folder, 3 here, while readLogo returns null for an
        // object that is not a Logo.
        assertEquals(3, PersistenceManager.getInstance().savedLogosCount());
        assertNull(PersistenceManager.getInstance().readLogo(new File(dir, "file.logo")));

        SavedLogosActivity saved = open();
        // The pager shows only the one file that reads as a logo.
        assertEquals(1, pager(saved).getAdapter().getCount());
        assertEquals("Good", shownText(saved));
    }
}
