/*
 * Test helpers that act through the UI as a user would. open reaches NewLogoActivity by clicking
 * Create logo in MainActivity and following the started intent. addText walks the text entry and
 * effect screens and passes each result back by hand through receiveResult. touch builds
 * MotionEvent sequences for one or two fingers, and frame idles the main looper and draws the
 * whole window so views lay out and measure before a test inspects them.
 */
package com.valsavik.logomaker2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valsavik.logomaker2.fragments.LogoFragment;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.views.LogoView;

import org.robolectric.Robolectric;

/**
 * Drives the logo editor as a user does, from the main menu's Create logo.
 */
final class Editor {

    static NewLogoActivity open() {
        MainActivity main = AppTestBase.launch(MainActivity.class);
        main.findViewById(R.id.create_logo_btn).performClick();
        return AppTestBase.follow(main, NewLogoActivity.class);
    }

    static Logo logo(NewLogoActivity editor) {
        // The logo is read from the LogoFragment placed in logo_fragment_cont.
        return ((LogoFragment) editor.getSupportFragmentManager().findFragmentById(R.id.logo_fragment_cont)).getLogo();
    }

    static LogoView logoView(Activity activity) {
        return (LogoView) activity.findViewById(R.id.logo_view);
    }

    /**
     * Draws the window once, as the screen does; views measure what they draw.
     */
    static Bitmap frame(Activity activity) {
        // Idling first lets posted layout and other work finish before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        return draw(activity.getWindow().getDecorView());
    }

    static Bitmap draw(View view) {
        // The view must already have a size; an unlaid view has width 0, and createBitmap rejects
        // a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static boolean menuShown(NewLogoActivity editor) {
        // The add text button exists only while the bottom menu is shown, so a null lookup means
        // the menu is hidden.
        return editor.findViewById(R.id.add_text_btn) != null;
    }

    /**
     * Clicks a bottom menu button, opening the menu first when it is hidden.
     */
    static void menu(NewLogoActivity editor, int buttonId) {
        if (!menuShown(editor)) {
            // text_effects_btn is the control that opens the menu here.
            editor.findViewById(R.id.text_effects_btn).performClick();
        }
        editor.findViewById(buttonId).performClick();
        // Runs whatever the click posted, such as the next started activity or a fragment change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Add text: types it, leaves the effect screen and hands the results back.
     */
    static void addText(NewLogoActivity editor, String text) {
        menu(editor, R.id.add_text_btn);
        // Each getNextStartedActivity call takes its intent off the queue, so each intent is read
        // right after the step that started it.
        Intent toEnter = shadowOf(editor).getNextStartedActivity();
        EnterTextActivity enter = Robolectric.buildActivity(EnterTextActivity.class, toEnter).setup().get();
        EditText field = (EditText) enter.findViewById(R.id.element_edit_text);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent toEdit = shadowOf(enter).getNextStartedActivity();
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, toEdit).setup().get();
        // Drawing a frame lays out the effect screen before back is clicked.
        frame(edit);
        edit.findViewById(R.id.back_btn).performClick();
        // Results travel innermost first: the effect screen's result goes to the entry screen, and
        // that screen's own result then goes to the editor.
        shadowOf(enter).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(editor).receiveResult(toEnter, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
        frame(editor);
    }

    /**
     * One touch: pointer i goes through path[i][0], path[i][1], ... as x, y pairs; the second
     * finger, if any, comes down after the first and goes up before it.
     */
    static void touch(View view, float[][] path) {
        long down = SystemClock.uptimeMillis();
        int fingers = path.length;
        // steps counts x, y pairs; every finger's row must hold the same number of pairs.
        int steps = path[0].length / 2;
        dispatch(view, down, MotionEvent.ACTION_DOWN, 1, path, 0);
        if (fingers == 2) {
            // The index shifted into the action marks pointer 1 as the one going down, in an event
            // carrying both pointers.
            dispatch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, path, 0);
        }
        // Starts at 1 because step 0 is the position already sent with the down events.
        for (int s = 1; s < steps; s++) {
            dispatch(view, down, MotionEvent.ACTION_MOVE, fingers, path, s);
        }
        if (fingers == 2) {
            // Pointer 1 goes up at its last position while finger 0 stays, so the final ACTION_UP
            // carries finger 0 alone.
            dispatch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, path, steps - 1);
        }
        dispatch(view, down, MotionEvent.ACTION_UP, 1, path, steps - 1);
    }

    private static void dispatch(View view, long down, int action, int fingers, float[][] path, int step) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Each pointer's id equals its array index, so pointer i keeps id i through the whole
            // touch.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = path[i][step * 2];
            coords[i].y = path[i][step * 2 + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Event time advances 20 ms per step, and ACTION_UP gets 20 ms more. Example with 3 steps:
        // moves at down+20 and down+40, POINTER_UP at down+40, and UP at down+60. The trailing
        // arguments are meta state, buttons, x and y precision, device, edge flags, source and
        // flags.
        MotionEvent event = MotionEvent.obtain(down, down + 20L * step + (action == MotionEvent.ACTION_UP ? 20 : 0),
                action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatch has finished with it.
        event.recycle();
    }

    /**
     * Holds static helpers only, so no instance is ever made.
     */
    private Editor() {
    }
}
