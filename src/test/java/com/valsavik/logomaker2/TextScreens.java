/*
 * Opens the text effect screen on an element made from a string, waits out its delayed editor,
 * then presses buttons and list rows and reads the preview's element or draws it. Every step idles
 * the main looper afterwards, so posted work has run before a test looks at the state.
 */
package com.valsavik.logomaker2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;

import com.valsavik.logomaker2.model.LogoElementFactory;
import com.valsavik.logomaker2.model.TextElement;
import com.valsavik.logomaker2.views.ElementPreviewView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the text effect screen as a user does: effect buttons, list rows, bars.
 */
final class TextScreens {

    static EditTextActivity openEffects(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class);
        intent.putExtra(EditTextActivity.EXTRA_TEXT_ELEMENT, LogoElementFactory.fromText(text));
        return open(intent);
    }

    /**
     * Runs the full setup lifecycle, then moves the main looper's clock 250 ms, 50 past the delay,
     * so the editor is open on return.
     */
    static EditTextActivity open(Intent intent) {
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        // The screen opens the size and colour editor after 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return edit;
    }

    static ElementPreviewView preview(EditTextActivity edit) {
        return (ElementPreviewView) edit.findViewById(R.id.text_preview);
    }

    /**
     * Casts the preview's element, so a preview holding a non-text element throws
     * ClassCastException.
     */
    static TextElement element(EditTextActivity edit) {
        return (TextElement) preview(edit).getElement();
    }

    static void press(EditTextActivity edit, int buttonId) {
        edit.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles before the click so pending main-looper work has run first, and after so the click's
     * handlers have run.
     */
    static void clickRow(EditTextActivity edit, int listId, int position) {
        ListView list = (ListView) edit.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap drawPreview(EditTextActivity edit) {
        return Editor.draw(preview(edit));
    }

    /**
     * Pixels within 40 of the colour on each channel, alpha included.
     */
    static int count(Bitmap bitmap, int color) {
        // All four channel gaps must be under 40: against opaque red (a 255, r 255, g 0, b 0), a
        // pixel (255, 220, 39, 0) counts, but one with green 40 does not.
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.alpha(p) - Color.alpha(color)) < 40 && Math.abs(Color.red(p) - Color.red(color)) < 40
                        && Math.abs(Color.green(p) - Color.green(color)) < 40 && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    found++;
                }
            }
        }
        return found;
    }

    private TextScreens() {
    }
}
