/*
 * Drives the logo editor under Robolectric and checks the logo model it edits. Texts are added
 * through the editor's menu. Objects come from a separate object screen, built from the intent the
 * editor starts, whose result is handed back by hand; the tests cover a gallery category, a picked
 * image and a camera photo. Touches on the logo view select elements and then move, pinch or
 * rotate them. Menu buttons reorder, remove, clear or reopen the selected text, and an action
 * without a fitting selection must only show a toast.
 */
package com.valsavik.logomaker2;

import static com.valsavik.logomaker2.Editor.addText;
import static com.valsavik.logomaker2.Editor.frame;
import static com.valsavik.logomaker2.Editor.logo;
import static com.valsavik.logomaker2.Editor.logoView;
import static com.valsavik.logomaker2.Editor.menu;
import static com.valsavik.logomaker2.Editor.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.valsavik.logomaker2.model.ImageElement;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.model.LogoElement;
import com.valsavik.logomaker2.model.TextElement;
import com.valsavik.logomaker2.utils.PersistenceManager;
import com.valsavik.logomaker2.views.LogoView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LogoEditingTest extends AppTestBase {

    @Test
    public void addTextPlacesItAtTheCentreAndSaves() {
        NewLogoActivity editor = Editor.open();
        addText(editor, "Centre");

        Logo logo = logo(editor);
        TextElement text = (TextElement) logo.getElements().get(0);
        assertEquals("Centre", text.getContent());
        LogoView view = logoView(editor);
        assertTrue(text.getWidth() > 0);
        // The text is centred by its top-left corner: half the view's width less half the text's
        // width, and the same for the height.
        assertEquals(view.getWidth() / 2 - text.getWidth() / 2, text.getX());
        assertEquals(view.getHeight() / 2 - text.getHeight() / 2, text.getY());
        // Adding an element saves the logo, so exactly one saved logo exists after the first
        // addition.
        assertEquals(1, PersistenceManager.getInstance().savedLogosCount());
    }

    /**
     * Add object: opens the object screen and returns what it answers to the editor.
     */
    private static ImageElement addObject(NewLogoActivity editor, ObjectPick pick) throws Exception {
        // The menu button starts the object screen, and its intent is kept so that the result can
        // later be delivered against it.
        menu(editor, R.id.add_objects_btn);
        Intent toObjects = shadowOf(editor).getNextStartedActivity();
        // setup takes the screen through its lifecycle to resumed, so its views exist before the
        // pick runs.
        ActivityController<NewImageActivity> screen = Robolectric.buildActivity(NewImageActivity.class, toObjects).setup();
        pick.pick(screen);
        NewImageActivity objects = screen.get();
        // A pick must finish the object screen; its result code and intent are then handed to the
        // editor as the system would return them.
        assertTrue(objects.isFinishing());
        shadowOf(editor).receiveResult(toObjects, shadowOf(objects).getResultCode(), shadowOf(objects).getResultIntent());
        frame(editor);
        Logo logo = logo(editor);
        // The new element is read as the last one, because each addition goes to the end of the
        // element list.
        return (ImageElement) logo.getElements().get(logo.elementCount() - 1);
    }

    /**
     * One way of choosing on the object screen. It may throw, so the lambdas can wait for loading
     * and write files.
     */
    private interface ObjectPick {
        void pick(ActivityController<NewImageActivity> screen) throws Exception;
    }

    @Test
    public void addObjectFromAGalleryCategory() throws Exception {
        NewLogoActivity editor = Editor.open();
        ImageElement element = addObject(editor, screen -> {
            openCategory(screen.get(), "Badges");
            clickFirstObject((Gallery) screen.get().findViewById(R.id.objects_gallery));
        });

        // The first object in the badges category is the triangle, 80 by 70, so centring it puts
        // its left edge 40 pixels left of the view's middle.
        assertEquals("objects/badges/triangle.png", element.getObject().getAssetPath());
        assertEquals(80, element.getWidth());
        assertEquals(70, element.getHeight());
        assertEquals(logoView(editor).getWidth() / 2 - 40, element.getX());
        assertEquals(1, PersistenceManager.getInstance().savedLogosCount());
    }

    /**
     * Opens a category of the object screen once its categories have loaded.
     */
    static void openCategory(NewImageActivity objects, String name) throws Exception {
        final ListView categories = (ListView) objects.findViewById(R.id.categories_list_view);
        // The categories appear later, so the test idles until the list has an adapter before
        // reading items.
        idleUntil(() -> categories.getAdapter() != null);
        int position = 0;
        // Scans item by item until one equals the name, so the name must be among the categories;
        // the click then uses that index as both position and id.
        while (!name.equals(categories.getAdapter().getItem(position))) {
            position++;
        }
        categories.performItemClick(null, position, position);
    }

    /**
     * Clicks the gallery's first object once its picture has loaded.
     */
    private static void clickFirstObject(final Gallery gallery) throws Exception {
        // Waits for a first child whose drawable has a positive width, meaning the picture has
        // been set and not just the view created.
        idleUntil(() -> gallery.getChildCount() > 0
                && ((ImageView) gallery.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
    }

    @Test
    public void addObjectFromAPickedImageOrAPhoto() throws Exception {
        NewLogoActivity editor = Editor.open();
        ImageElement picked = addObject(editor, screen -> {
            NewImageActivity objects = screen.get();
            objects.findViewById(R.id.take_photo_btn).performClick();
            // The take-photo button shows a chooser dialog; item 1 picks an existing image, which
            // starts a GET_CONTENT request.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent pick = shadowOf(objects).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // This content URI is given a 60 by 30 blue PNG through the shadow resolver and is
            // then returned as the pick's result data.
            Uri image = Uri.parse("content://media/external/images/7");
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStream(image, new ByteArrayInputStream(png(60, 30, Color.BLUE)));
            shadowOf(objects).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        });
        assertEquals(60, picked.getWidth());
        assertEquals(30, picked.getHeight());
        // All 60 × 30 = 1800 picture pixels are blue, so the drawn frame holds at least that many
        // blue pixels.
        assertTrue(TextScreens.count(frame(editor), Color.BLUE) >= 60 * 30);

        // Registers MediaScanner under the media store's authority, so that the camera intent can
        // be sent.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ImageElement photo = addObject(editor, screen -> {
            screen.get().findViewById(R.id.take_photo_btn).performClick();
            // Item 0 of the same dialog takes a photo instead of picking an image.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent camera = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The screen names an output file in the camera intent, and the test writes a 50 by 40
            // green PNG there as the camera's picture.
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            FileUtils.writeByteArrayToFile(new File(output.getPath()), png(50, 40, Color.GREEN));
            // The screen is recreated, as by a rotation, while the camera runs.
            NewImageActivity objects = screen.recreate().get();
            // After recreation the categories container must hold one child, so restoring the
            // screen does not stack a second categories view.
            assertEquals(1, ((ViewGroup) objects.findViewById(R.id.categories_fragment_container)).getChildCount());
            // The camera result carries no data; the photo is read from the output file the screen
            // named, which gives 50 by 40.
            shadowOf(objects).receiveResult(camera, Activity.RESULT_OK, null);
        });
        assertEquals(50, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // The logo now holds the picked image and the photo.
        assertEquals(2, logo(editor).elementCount());
    }

    /**
     * The device's media provider, as far as the camera intent needs it: Android scans the
     * camera's output file when the intent is sent.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Two texts at the centre: a wide one, then a short one drawn over its middle.
     */
    private static NewLogoActivity twoTexts() {
        NewLogoActivity editor = Editor.open();
        addText(editor, "Wide background");
        addText(editor, "Top");
        return editor;
    }

    /**
     * Touches one point with a single finger and returns whatever the view then reports as
     * selected.
     */
    private static LogoElement select(NewLogoActivity editor, int x, int y) {
        touch(logoView(editor), new float[][] {{x, y}});
        return logoView(editor).getSelectedElement();
    }

    @Test
    public void touchSelectsTheTopElementAndGesturesMoveScaleAndRotateIt() {
        NewLogoActivity editor = twoTexts();
        Logo logo = logo(editor);
        LogoElement front = logo.getElements().get(1);
        // The top middle of the front text also lies over the wider back text, so selection must
        // choose the later-added front element.
        int cx = front.getX() + front.getWidth() / 2;
        int cy = front.getY();
        assertSame(front, select(editor, cx, cy));

        LogoView view = logoView(editor);
        int x = front.getX();
        int y = front.getY();
        // One finger's path, given as x, y pairs, ends 50 right of and 30 below its start, so the
        // element moves by exactly that offset.
        touch(view, new float[][] {{cx, cy, cx + 20, cy + 10, cx + 50, cy + 30}});
        assertEquals(x + 50, front.getX());
        assertEquals(y + 30, front.getY());

        // Fingers 200 px apart spread to 240, where the pinch begins, then to 360.
        touch(view, new float[][] {{160, 135, 160, 115, 160, 85, 160, 55}, {160, 335, 160, 355, 160, 385, 160, 415}});
        // The pinch starts at a spacing of 240 and ends at 360, so the scale is 360 / 240 = 1.5.
        // The midpoint stays at (160, 235), so x is unchanged and no rotation is read.
        assertEquals(1.5f, front.getScaleFactor(), 0.01f);
        assertEquals(x + 50, front.getX());
        assertEquals(0f, front.getRotation(), 0.01f);

        // A clockwise quarter of a turn about (160, 235), starting clear of the elements.
        touch(view, new float[][] {{160, 135, 231, 164, 260, 235}, {160, 335, 89, 306, 60, 235}});
        // Each finger stays 100 px from the centre: (160, 135) passes (231, 164), at 45 degrees,
        // and ends at (260, 235), at 90 degrees, so the rotation is 90 within half a degree.
        assertEquals(90f, front.getRotation(), 0.5f);
    }

    @Test
    public void frontBackRemoveAndClear() {
        NewLogoActivity editor = twoTexts();
        Logo logo = logo(editor);
        LogoElement back = logo.getElements().get(0);
        LogoElement front = logo.getElements().get(1);
        select(editor, front.getX() + 2, front.getY());

        // To back moves the selected element to index 0, and to front returns it to the end of the
        // list.
        menu(editor, R.id.item_to_back_btn);
        assertSame(front, logo.getElements().get(0));
        menu(editor, R.id.item_to_front_btn);
        assertSame(front, logo.getElements().get(1));
        menu(editor, R.id.remove_obj_btn);
        assertEquals(1, logo.elementCount());
        assertSame(back, logo.getElements().get(0));
        // The removed element is no longer selected, so To front brings nothing back.
        menu(editor, R.id.item_to_front_btn);
        assertEquals(string(R.string.no_item_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(1, logo.elementCount());

        select(editor, back.getX() + 2, back.getY());
        // Clear empties the logo while the back text is still selected, and the to-back that
        // follows must leave the empty list as it is.
        menu(editor, R.id.clear_canvas_btn);
        assertEquals(0, logo.elementCount());
        menu(editor, R.id.item_to_back_btn);
        assertEquals(0, logo.elementCount());
    }

    @Test
    public void editTextReopensTheSelectedTextAndPutsItBackInPlace() {
        NewLogoActivity editor = twoTexts();
        Logo logo = logo(editor);
        TextElement back = (TextElement) logo.getElements().get(0);
        int x = back.getX();
        int y = back.getY();
        // The point lies left of the front text's span, which only the wider back text covers.
        select(editor, x + 2, y);
        assertSame(back, logoView(editor).getSelectedElement());

        // Opening the text screen takes the text out of the logo while it is edited, which leaves
        // one element.
        menu(editor, R.id.text_attrs_btn);
        assertEquals(1, logo.elementCount());
        Intent toEdit = shadowOf(editor).getNextStartedActivity();
        EditTextActivity edit = TextScreens.open(toEdit);
        assertEquals("Wide background", TextScreens.element(edit).getContent());
        // Clicking row 2 of the left list gives the text the rgb(229, 57, 53) colour that is
        // checked below.
        TextScreens.clickRow(edit, R.id.left_list_view, 2);
        edit.findViewById(R.id.back_btn).performClick();
        shadowOf(editor).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // The edited text comes back at the end of the list, index 1, with its content and its old
        // x and y.
        TextElement edited = (TextElement) logo.getElements().get(1);
        assertEquals("Wide background", edited.getContent());
        assertEquals(Color.rgb(229, 57, 53), edited.getTextColor());
        assertEquals(x, edited.getX());
        assertEquals(y, edited.getY());
    }

    @Test
    public void actionsWithoutASuitableSelectionShowToasts() throws Exception {
        NewLogoActivity editor = Editor.open();
        for (int button : new int[] {R.id.item_to_front_btn, R.id.item_to_back_btn, R.id.remove_obj_btn, R.id.text_attrs_btn}) {
            // Resetting first makes each assertion see the toast of this button, not one left over
            // from the previous button.
            ShadowToast.reset();
            menu(editor, button);
            assertEquals(string(R.string.no_item_selected), ShadowToast.getTextOfLatestToast());
        }

        // With a gallery image as the only element, a selection exists but it is not a text.
        ImageElement image = addObject(editor, screen -> {
            final Gallery gallery = (Gallery) screen.get().findViewById(R.id.objects_gallery);
            clickFirstObject(gallery);
        });
        assertNotNull(select(editor, image.getX() + 5, image.getY() + 5));
        menu(editor, R.id.text_attrs_btn);
        assertEquals(string(R.string.no_text_selected), ShadowToast.getTextOfLatestToast());
        // The refused edit leaves the image in the logo.
        assertEquals(1, logo(editor).elementCount());
    }
}
