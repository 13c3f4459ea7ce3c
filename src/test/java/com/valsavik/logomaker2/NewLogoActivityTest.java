/*
 * Drives the logo editor: the menu toggle, exporting to the gallery or sharing, and saving on
 * leaving. Each test opens a fresh editor through Editor.open, adds text with Editor.addText where
 * a non-empty logo is needed, and picks an export option from the dialog. Export work finishes off
 * the main thread, so results such as the toast, the scan broadcast or the chooser are awaited
 * with idleUntil. The save counts come from PersistenceManager, which the tests share, so the
 * counts build up within the one test.
 */
package com.valsavik.logomaker2;

import static com.valsavik.logomaker2.Editor.addText;
import static com.valsavik.logomaker2.Editor.logo;
import static com.valsavik.logomaker2.Editor.menuShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewLogoActivityTest extends AppTestBase {

    @Test
    public void opensEmptyAndTheMenuButtonTogglesTheMenu() {
        // A new editor holds no elements and starts with the effects menu hidden; the same button
        // shows and hides it.
        NewLogoActivity editor = Editor.open();
        assertEquals(0, logo(editor).elementCount());
        assertFalse(menuShown(editor));

        editor.findViewById(R.id.text_effects_btn).performClick();
        assertTrue(menuShown(editor));
        editor.findViewById(R.id.text_effects_btn).performClick();
        assertFalse(menuShown(editor));
    }

    @Test
    public void exportOfAnEmptyLogoShowsToast() {
        NewLogoActivity editor = Editor.open();
        // With no elements, export stops at a toast and never opens the options dialog.
        editor.findViewById(R.id.export_logo_btn).performClick();
        assertEquals(string(R.string.empty_logo), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Clicks export, then picks a row in the options dialog; in these tests row 0 saves to the
     * gallery and row 1 shares.
     */
    private static AlertDialog export(NewLogoActivity editor, int option) {
        editor.findViewById(R.id.export_logo_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(option);
        return dialog;
    }

    @Test
    public void exportToGalleryWritesThePngAndScansIt() throws Exception {
        NewLogoActivity editor = Editor.open();
        addText(editor, "Logo");
        export(editor, 0);
        idleUntil(() -> string(R.string.logo_exported).equals(ShadowToast.getTextOfLatestToast()));

        Logo logo = logo(editor);
        // The PNG goes into Pictures under the app's name and takes the logo's file name with
        // .logo swapped for .png, so name.logo becomes name.png.
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                string(R.string.app_name) + "/" + logo.getFileName().replace(".logo", ".png"));
        Bitmap written = BitmapFactory.decodeFile(png.getPath());
        // The image keeps the width of the logo view, and more than 100 black pixels show the text
        // was drawn.
        assertEquals(Editor.logoView(editor).getWidth(), written.getWidth());
        assertTrue(TextScreens.count(written, Color.BLACK) > 100);

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be the media scan of that exact file, which adds the image to
        // the gallery.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(png), scan.getData());
    }

    @Test
    public void anExportEndingAfterTheEditorClosedStillScansThePng() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.create_logo_btn).performClick();
        // Builds the editor from the main screen's intent through a controller, so the test can
        // destroy it in the middle of an export.
        ActivityController<NewLogoActivity> screen = Robolectric.buildActivity(NewLogoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        addText(screen.get(), "Logo");
        export(screen.get(), 0);
        // The editor is destroyed before the export finishes, yet the toast and the scan broadcast
        // still come.
        screen.pause().stop().destroy();

        idleUntil(() -> string(R.string.logo_exported).equals(ShadowToast.getTextOfLatestToast()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void shareOpensAChooserWithThePng() throws Exception {
        NewLogoActivity editor = Editor.open();
        addText(editor, "Logo");
        export(editor, 1);
        // Sharing renders the PNG first, so the test waits until an activity start is queued.
        idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The chooser wraps an ACTION_SEND of type image/png whose stream points at a file that is
        // not empty.
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void homeAndBackSaveTheLogoAndClose() {
        // Leaving an empty logo saves nothing, so the count stays 0.
        NewLogoActivity editor = Editor.open();
        editor.findViewById(R.id.home_btn).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0, PersistenceManager.getInstance().savedLogosCount());

        editor = Editor.open();
        // Each non-empty logo is saved on leaving, taking the count to 1 and then to 2.
        addText(editor, "Home");
        editor.findViewById(R.id.home_btn).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(1, PersistenceManager.getInstance().savedLogosCount());

        editor = Editor.open();
        addText(editor, "Back");
        // The back key, sent straight to onKeyDown, saves and closes just as the home button does.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        assertEquals(2, PersistenceManager.getInstance().savedLogosCount());

        // The saved logos are reached from the main screen's My logos button.
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.my_logos_btn).performClick();
        assertEquals(SavedLogosActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
