/*
 * Checks the screen that shows a logo through the window of a picture, its gestures, and saving
 * the combined image. Every test reaches the screen from an editor holding the text LOGO and waits
 * until the view has loaded its picture. The picture may be either frame.png or sign.png, so
 * window positions are chosen from the picture's width. The gesture test reads the view's private
 * offset, scale and rotation fields by reflection after touch paths sent through Editor.touch.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.valsavik.logomaker2.views.PlaceLogoView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PlaceLogoActivityTest extends AppTestBase {

    private static PlaceLogoView view(PlaceLogoActivity place) {
        return (PlaceLogoView) place.findViewById(R.id.place_logo_view);
    }

    /**
     * Placing an empty logo first only shows a toast; after text is added the same menu entry
     * opens the screen, and the picture loads asynchronously.
     */
    private static PlaceLogoActivity openFromEditor() throws Exception {
        NewLogoActivity editor = Editor.open();
        Editor.menu(editor, R.id.place_logo_btn);
        assertEquals(string(R.string.empty_logo), ShadowToast.getTextOfLatestToast());

        Editor.addText(editor, "LOGO");
        Editor.menu(editor, R.id.place_logo_btn);
        PlaceLogoActivity place = follow(editor, PlaceLogoActivity.class);
        idleUntil(() -> view(place).getBitmap() != null);
        return place;
    }

    /**
     * Counts the dark pixels of the logo's black text inside the picture's window, which lies at
     * (left, top) and is width x height; the picture around it must show.
     */
    private static int logoPixelsInWindow(Bitmap shown, int left, int top, int width, int height) {
        // A pixel counts as logo text when its red part is below 100 and its alpha above 200,
        // which catches the black letters but not a white window.
        int dark = 0;
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                if (Color.red(shown.getPixel(x, y)) < 100 && Color.alpha(shown.getPixel(x, y)) > 200) {
                    dark++;
                }
            }
        }
        return dark;
    }

    /**
     * The two pictures differ in width, 320 for the frame and 240 for the sign, which is enough to
     * tell them apart.
     */
    private static boolean isFrame(Bitmap picture) {
        return picture.getWidth() == 320;
    }

    @Test
    public void showsTheLogoThroughThePicturesWindowAndSavesIt() throws Exception {
        PlaceLogoActivity place = openFromEditor();
        Bitmap picture = view(place).getBitmap();
        // frame.png is 320 x 240 with its window at (80, 60) 160 x 120; sign.png is 240 x 320
        // with its window at (40, 100) 160 x 120.
        int windowLeft = isFrame(picture) ? 80 : 40;
        int windowTop = isFrame(picture) ? 60 : 100;
        // The picture is centred on the 320 x 470 view. For the frame, left is (320 - 320) / 2 +
        // 80 = 80 and top is (470 - 240) / 2 + 60 = 175; for the sign it is (320 - 240) / 2 + 40 =
        // 80 and (470 - 320) / 2 + 100 = 175, so both windows sit at the same place on screen.
        int left = (320 - picture.getWidth()) / 2 + windowLeft;
        int top = (470 - picture.getHeight()) / 2 + windowTop;
        Bitmap shown = Editor.frame(place);
        assertTrue(logoPixelsInWindow(shown, left, top, 160, 120) > 10);
        // Pixel (5, 5) of the picture turns up unchanged at the same offset from the picture's
        // corner on screen, so the picture is drawn unscaled around the window.
        assertEquals(picture.getPixel(5, 5), shown.getPixel(left - windowLeft + 5, top - windowTop + 5));

        place.findViewById(R.id.save_btn).performClick();
        // Saving writes in the background, so the test waits for the first broadcast.
        idleUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                string(R.string.app_name)), saved.getParentFile());
        Bitmap composed = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the picture's own size, so its window is checked at the picture's
        // coordinates, not the screen's.
        assertEquals(picture.getWidth(), composed.getWidth());
        assertTrue(logoPixelsInWindow(composed, windowLeft, windowTop, 160, 120) > 10);
        assertEquals(Color.WHITE, composed.getPixel(windowLeft + 1, windowTop + 1));
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndScansNothing() throws Exception {
        PlaceLogoActivity place = openFromEditor();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder has to exist, or createNewFile cannot put the blocking file there.
        pictures.mkdirs();
        // A file where the app's folder of pictures belongs keeps the picture from being written.
        assertTrue(new File(pictures, string(R.string.app_name)).createNewFile());

        place.findViewById(R.id.save_btn).performClick();
        idleUntil(() -> string(R.string.image_file_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed save shows its toast and sends no media scan.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())));
    }

    @Test
    public void changePictureAndGestures() throws Exception {
        PlaceLogoActivity place = openFromEditor();
        PlaceLogoView view = view(place);
        Bitmap first = view.getBitmap();

        // One finger moving from (100, 100) to (140, 130) shifts the logo by 40 and 30.
        Editor.touch(view, new float[][] {{100, 100, 120, 110, 140, 130}});
        assertEquals(40, (int) ReflectionHelpers.getField(view, "mOffsetX"));
        assertEquals(30, (int) ReflectionHelpers.getField(view, "mOffsetY"));
        // Two vertical fingers spread apart; the expected 1.5 is the last spread, 415 - 55 = 360,
        // over the spread after the first move, 355 - 115 = 240.
        Editor.touch(view, new float[][] {{160, 135, 160, 115, 160, 85, 160, 55}, {160, 335, 160, 355, 160, 385, 160, 415}});
        assertEquals(1.5f, (float) ReflectionHelpers.getField(view, "mScale"), 0.01f);
        // The two fingers stay about 200 apart while the line between them turns from vertical,
        // through 45 degrees, to horizontal, so the logo turns 90 degrees and its scale holds.
        Editor.touch(view, new float[][] {{160, 135, 231, 164, 260, 235}, {160, 335, 89, 306, 60, 235}});
        assertEquals(90f, (float) ReflectionHelpers.getField(view, "mRotation"), 0.5f);

        // Changing the picture loads a different bitmap and resets offset and scale, which undoes
        // the gestures above.
        place.findViewById(R.id.change_pic_btn).performClick();
        idleUntil(() -> view.getBitmap() != null);
        assertNotSame(first, view.getBitmap());
        assertEquals(0, (int) ReflectionHelpers.getField(view, "mOffsetX"));
        assertEquals(1f, (float) ReflectionHelpers.getField(view, "mScale"), 0);

        place.findViewById(R.id.back_btn).performClick();
        assertTrue(place.isFinishing());
    }

    @Test
    public void refusesToStartWithoutALogo() {
        try {
            // Without the logo extra the screen must fail to start; the exception thrown is the
            // pass condition.
            Robolectric.buildActivity(PlaceLogoActivity.class).setup();
            fail("started without a logo");
        } catch (RuntimeException expected) {
            // RoboGuice finds no logo extra to inject.
        }
    }
}
