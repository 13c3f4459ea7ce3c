/*
 * Checks the text effects screen: size, colour, font, shadow, glow, outlines, spacing, arc,
 * gradient, image in text, clearing and editing the content. Most tests open the screen on the
 * text Logo through openEffects, press a tool button, and pick rows in the left and right lists;
 * the edited TextElement is read back through element. Where the result shows only in pixels,
 * drawPreview renders the text and count tallies pixels of one exact colour.
 */
package com.valsavik.logomaker2;

import static com.valsavik.logomaker2.TextScreens.clickRow;
import static com.valsavik.logomaker2.TextScreens.count;
import static com.valsavik.logomaker2.TextScreens.drawPreview;
import static com.valsavik.logomaker2.TextScreens.element;
import static com.valsavik.logomaker2.TextScreens.openEffects;
import static com.valsavik.logomaker2.TextScreens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.valsavik.logomaker2.model.LogoElementFactory;
import com.valsavik.logomaker2.model.TextElement;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TextEffectsTest extends AppTestBase {

    /**
     * These are the exact colours the colour rows give, compared pixel by pixel; row 2 of a colour
     * list gives RED, and GREEN and BLUE come from the rows used below.
     */
    private static final int RED = Color.rgb(229, 57, 53);
    private static final int GREEN = Color.rgb(67, 160, 71);
    private static final int BLUE = Color.rgb(30, 136, 229);

    @Test
    public void sizeAndColourFromTheStartingEditor() {
        EditTextActivity edit = openEffects("Logo");
        // The text starts black, so the preview holds no red before a colour is picked.
        assertEquals(0, count(drawPreview(edit), RED));

        // Left row 2 sets the colour to RED, and row 50 of the right list gives size 60.
        clickRow(edit, R.id.left_list_view, 2);
        clickRow(edit, R.id.right_list_view, 50);
        TextElement element = element(edit);
        assertEquals(RED, element.getTextColor());
        assertEquals(60, element.getTextSize());
        assertTrue(count(drawPreview(edit), RED) > 200);
    }

    /**
     * Recreated, as by a rotation, the screen keeps one editor, which still edits, and still
     * hands back the place the text had.
     */
    @Test
    public void aRecreatedScreenGoesOnEditing() {
        TextElement text = (TextElement) LogoElementFactory.fromText("Logo");
        text.setX(30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class)
                .putExtra(EditTextActivity.EXTRA_TEXT_ELEMENT, text);
        ActivityController<EditTextActivity> screen = Robolectric.buildActivity(EditTextActivity.class, intent).setup();
        // Idling the main looper for 250 ms lets delayed work on the screen run before the lists
        // are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        clickRow(screen.get(), R.id.left_list_view, 2);
        drawPreview(screen.get());

        EditTextActivity edit = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // After recreation the effect area holds a single child, so the restored editor is not
        // stacked on a new one.
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.effect_edit_fragment)).getChildCount());
        clickRow(edit, R.id.right_list_view, 50);
        // The result intent carries the edited element, and OLD_X keeps the x of 30 the text came
        // in with.
        TextElement edited = (TextElement) shadowOf(edit).getResultIntent().getSerializableExtra(EditTextActivity.EXTRA_TEXT_ELEMENT);
        assertEquals(RED, edited.getTextColor());
        assertEquals(60, edited.getTextSize());
        assertEquals(30, shadowOf(edit).getResultIntent().getIntExtra(EditTextActivity.OLD_X, 0));
    }

    @Test
    public void fontListShowsAssetFontsAndTheChosenOneReachesTheElement() throws Exception {
        EditTextActivity edit = openEffects("Logo");
        press(edit, R.id.edit_font_btn);
        final ListView fonts = (ListView) edit.findViewById(R.id.right_list_view);
        assertEquals(View.GONE, edit.findViewById(R.id.left_list_view).getVisibility());
        // Without any packet installed the list holds only the two asset fonts.
        idleUntil(() -> fonts.getAdapter().getCount() == 2);

        // The width is read before and after drawing with the new font, since drawing measures the
        // text again.
        int before = element(edit).getWidth();
        clickRow(edit, R.id.right_list_view, 1);
        assertEquals("DejaVu Serif Condensed Bold", element(edit).getFont().getFontName());
        assertEquals("fonts/DejaVuSerifCondensed-Bold.ttf", element(edit).getFont().getAssetsPath());
        drawPreview(edit);
        assertTrue(element(edit).getWidth() != before);
    }

    @Test
    public void shadowPositionsAndBars() {
        EditTextActivity edit = openEffects("Logo");
        press(edit, R.id.edit_shadow_btn);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.shadow_panel).getVisibility());
        TextElement element = element(edit);

        // The offset bar starts at 20, which is a shift of 20.
        assertEquals(20, ((SeekBar) edit.findViewById(R.id.shadow_offset_seek_bar)).getProgress());
        // The bottom-right corner uses the offset, 20, on both axes, and the darkness starts at
        // 127.
        press(edit, R.id.bottom_right_shadow_btn);
        assertEquals(20f, element.getShadowDx(), 0);
        assertEquals(20f, element.getShadowDy(), 0);
        assertEquals(127, element.getShadowOpacity());

        ((SeekBar) edit.findViewById(R.id.shadow_offset_seek_bar)).setProgress(30);
        // A new offset takes effect at once on the corner already chosen.
        assertEquals(30f, element.getShadowDx(), 0);
        // Each corner sets the signs: left and top are negative, right and bottom positive.
        press(edit, R.id.top_left_shadow_btn);
        assertEquals(-30f, element.getShadowDx(), 0);
        assertEquals(-30f, element.getShadowDy(), 0);
        press(edit, R.id.top_right_shadow_btn);
        assertEquals(30f, element.getShadowDx(), 0);
        assertEquals(-30f, element.getShadowDy(), 0);
        press(edit, R.id.bottom_left_shadow_btn);
        assertEquals(-30f, element.getShadowDx(), 0);
        assertEquals(30f, element.getShadowDy(), 0);

        ((SeekBar) edit.findViewById(R.id.shadow_darkness_seek_bar)).setProgress(200);
        // The darkness bar's value is the shadow's opacity as it stands, 200 here.
        assertEquals(200, element.getShadowOpacity());

        // No shadow sets both shifts back to 0.
        press(edit, R.id.no_shadow_btn);
        assertEquals(0f, element.getShadowDx(), 0);
        assertEquals(0f, element.getShadowDy(), 0);
    }

    /**
     * The darkness bar's end gives an opaque black shadow.
     */
    @Test
    public void shadowAtTheDarknessBarsEndIsBlack() {
        EditTextActivity edit = openEffects("Logo");
        // Making the text red first means every black pixel in the preview belongs to the shadow.
        clickRow(edit, R.id.left_list_view, 2);
        press(edit, R.id.edit_shadow_btn);
        ((SeekBar) edit.findViewById(R.id.shadow_offset_seek_bar)).setProgress(30);
        press(edit, R.id.bottom_right_shadow_btn);
        SeekBar darkness = (SeekBar) edit.findViewById(R.id.shadow_darkness_seek_bar);
        darkness.setProgress(darkness.getMax());

        assertTrue(count(drawPreview(edit), Color.BLACK) > 100);
    }

    @Test
    public void glowOutlinesSpacingAndArc() {
        EditTextActivity edit = openEffects("Logo");
        TextElement element = element(edit);

        // Glow takes its colour from right row 3, GREEN, and its radius straight from the seek
        // bar.
        press(edit, R.id.edit_glow_btn);
        clickRow(edit, R.id.right_list_view, 3);
        ((SeekBar) edit.findViewById(R.id.effect_seek_bar)).setProgress(25);
        assertEquals(GREEN, element.getGlowColor());
        assertEquals(25f, element.getGlowRadius(), 0);

        press(edit, R.id.edit_outline_btn);
        // Outline needs no slider, so the bar is gone; left row 4 gives BLUE and right row 3 a
        // width of 3.
        assertEquals(View.GONE, edit.findViewById(R.id.effect_seek_bar).getVisibility());
        clickRow(edit, R.id.left_list_view, 4);
        clickRow(edit, R.id.right_list_view, 3);
        assertEquals(BLUE, element.getInnerBorderColor());
        assertEquals(3, element.getInnerBorderWidth());

        // The double outline sets the outer colour and width, needs a layer to draw, and leaves
        // the inner width of 3 alone.
        press(edit, R.id.edit_dbl_outline_btn);
        clickRow(edit, R.id.left_list_view, 2);
        clickRow(edit, R.id.right_list_view, 4);
        assertEquals(RED, element.getOuterBorderColor());
        assertEquals(4, element.getOuterBorderWidth());
        assertTrue(element.requiresLayer());
        assertEquals(3, element.getInnerBorderWidth());

        // Spacing and arc take the chosen row as their value.
        press(edit, R.id.join_letters_btn);
        clickRow(edit, R.id.right_list_view, 2);
        assertEquals(2, element.getLetterSpacing());

        press(edit, R.id.arc_letters_btn);
        clickRow(edit, R.id.right_list_view, 30);
        assertEquals(30, element.getTextArc());

        Bitmap preview = drawPreview(edit);
        // Red and blue both show in the preview, so both outlines are drawn.
        assertTrue(count(preview, RED) > 50);
        assertTrue(count(preview, BLUE) > 50);
    }

    @Test
    public void gradientThenImageInText() throws Exception {
        EditTextActivity edit = openEffects("Logo");
        TextElement element = element(edit);
        drawPreview(edit);

        press(edit, R.id.edit_gradient_btn);
        clickRow(edit, R.id.left_list_view, 2);
        // The gradient runs from left row 2, RED, to right row 4, BLUE.
        clickRow(edit, R.id.right_list_view, 4);
        assertEquals(RED, element.getGradientStartColor());
        assertEquals(BLUE, element.getGradientEndColor());
        assertTrue(element.isDrawGradient());

        press(edit, R.id.image_in_text_btn);
        // Image in text asks for content; the test serves a 200 x 200 green PNG at that address
        // and returns it as the result.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(png(200, 200, GREEN)));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The picture is copied into the app's pics folder, and the image turns the gradient off.
        Uri copy = Uri.parse(element.getImageUri());
        File copied = new File(copy.getPath());
        assertEquals(PersistenceManager.getInstance().getPicsDir(), copied.getParentFile());
        assertTrue(copied.length() > 0);
        assertFalse(element.isDrawGradient());
        assertTrue(count(drawPreview(edit), GREEN) > 100);

        // A double outline clears only its own band: the picture still fills the text, with the
        // outline and after it is set back to 0.
        press(edit, R.id.edit_dbl_outline_btn);
        clickRow(edit, R.id.right_list_view, 3);
        assertTrue(count(drawPreview(edit), GREEN) > 100);
        clickRow(edit, R.id.right_list_view, 0);
        assertTrue(count(drawPreview(edit), GREEN) > 100);
    }

    @Test
    public void clearFormatAndEditContent() {
        EditTextActivity edit = openEffects("Logo");
        TextElement element = element(edit);
        clickRow(edit, R.id.left_list_view, 2);
        press(edit, R.id.edit_shadow_btn);
        press(edit, R.id.top_left_shadow_btn);

        // Clear format returns to black text of size 40 with no shadow.
        press(edit, R.id.clear_format_btn);
        assertEquals(Color.BLACK, element.getTextColor());
        assertEquals(40, element.getTextSize());
        assertEquals(0f, element.getShadowDx(), 0);

        // An empty entry keeps the old content, while a new one replaces it.
        editContent(edit, "");
        assertEquals("Logo", element.getContent());
        editContent(edit, "Brand");
        assertEquals("Brand", element.getContent());
        assertNotNull(drawPreview(edit));
    }

    /**
     * Opens the content dialog, types the text, confirms, and idles the main looper so the change
     * is applied before the test reads it.
     */
    private static void editContent(EditTextActivity edit, String text) {
        press(edit, R.id.edit_content_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
