/*
 * Opens templates from the main screen and checks that a tap on a page starts the editor with that
 * template. The pager holds one page per file in the templates assets folder, and the page for
 * welcome.json is found by its position in that listing. After the tap, the editor built from the
 * started intent must hold the template's elements, moved from the template's layout to this
 * screen.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valsavik.logomaker2.model.ImageElement;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.model.TextElement;
import com.valsavik.logomaker2.views.TapViewPager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TemplatesActivityTest extends AppTestBase {

    @Test
    public void aTapOnAPageOpensTheEditorWithThatTemplate() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.templates_btn).performClick();
        TemplatesActivity templates = follow(main, TemplatesActivity.class);
        TapViewPager pager = (TapViewPager) templates.findViewById(R.id.view_pager);
        String[] files = RuntimeEnvironment.getApplication().getAssets().list("templates");
        // There is one page for each file listed in the templates assets.
        assertEquals(files.length, pager.getAdapter().getCount());

        pager.setCurrentItem(Arrays.asList(files).indexOf("welcome.json"));
        // A single tap at (160, 235), the middle of the 320 x 470 screen, counts as a tap rather
        // than a swipe and opens the template.
        Editor.touch(pager, new float[][] {{160, 235}});
        Intent open = shadowOf(templates).peekNextStartedActivity();
        assertEquals("welcome.json", open.getStringExtra(NewLogoActivity.EXTRA_TEMPLATE));

        Logo logo = Editor.logo(follow(templates, NewLogoActivity.class));
        assertEquals(2, logo.elementCount());
        TextElement text = (TextElement) logo.getElements().get(0);
        assertEquals("Welcome", text.getContent());
        // Templates are laid out for 1280 x 800 and centred on this 320 x 470 screen.
        assertEquals(555 - (640 - 160), text.getX());
        assertEquals(460 - (400 - 235), text.getY());
        ImageElement circle = (ImageElement) logo.getElements().get(1);
        assertEquals("objects/shapes/circle.png", circle.getObject().getAssetPath());
        // The circle keeps its asset path and moves left by the same 480, so 600 becomes 120.
        assertEquals(600 - 480, circle.getX());

        templates.findViewById(R.id.home_btn).performClick();
        assertTrue(templates.isFinishing());
    }
}
