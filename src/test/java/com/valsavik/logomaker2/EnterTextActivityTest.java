/*
 * Checks the text entry screen on its own. Typing and pressing done starts EditTextActivity with
 * the text in its preview element. After the effect screen finishes with OK, the entry screen
 * finishes with OK and returns the element in EXTRA_TEXT_ELEMENT. The second test shows that done
 * without typed text starts nothing and that back finishes with RESULT_CANCELED.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valsavik.logomaker2.model.TextElement;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EnterTextActivityTest extends AppTestBase {

    @Test
    public void doneOpensEffectsAndTheEditedElementComesBack() {
        EnterTextActivity enter = launch(EnterTextActivity.class);
        EditText field = (EditText) enter.findViewById(R.id.element_edit_text);
        field.setText("Hello");
        // onEditorAction stands in for the keyboard's done key, the path the screen listens to.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Intent request = shadowOf(enter).getNextStartedActivity();
        assertEquals(EditTextActivity.class.getName(), request.getComponent().getClassName());
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, request).setup().get();
        TextElement element = (TextElement) TextScreens.preview(edit).getElement();
        assertEquals("Hello", element.getContent());

        edit.findViewById(R.id.back_btn).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(EditTextActivity.RESULT_OK, shadowOf(edit).getResultCode());
        // The effect screen's result is handed back by hand, which is what makes the entry screen
        // finish.
        shadowOf(enter).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertTrue(enter.isFinishing());
        assertEquals(EnterTextActivity.RESULT_OK, shadowOf(enter).getResultCode());
        TextElement returned = (TextElement) shadowOf(enter).getResultIntent()
                .getSerializableExtra(EnterTextActivity.EXTRA_TEXT_ELEMENT);
        assertEquals("Hello", returned.getContent());
    }

    @Test
    public void emptyTextAndBackAreIgnored() {
        EnterTextActivity enter = launch(EnterTextActivity.class);
        ((EditText) enter.findViewById(R.id.element_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A null intent means done started no screen.
        assertNull(shadowOf(enter).getNextStartedActivity());

        enter.findViewById(R.id.back_btn).performClick();
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(enter).getResultCode());
    }
}
