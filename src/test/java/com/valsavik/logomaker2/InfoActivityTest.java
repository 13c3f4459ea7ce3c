/*
 * Checks the info screen, reached through the main screen's info button. Each of its three link
 * buttons must start a view intent for its own URL resource, and the home button must finish the
 * screen without starting anything.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class InfoActivityTest extends AppTestBase {

    private static InfoActivity openInfo() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.info_btn).performClick();
        return follow(main, InfoActivity.class);
    }

    /**
     * Clicks one button and takes the next started activity, so each call consumes exactly the
     * intent that its own click produced.
     */
    private static void assertOpens(InfoActivity info, int buttonId, int urlId) {
        info.findViewById(buttonId).performClick();
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(string(urlId), web.getDataString());
    }

    @Test
    public void buttonsOpenTheirPagesAndHomeCloses() {
        InfoActivity info = openInfo();
        assertOpens(info, R.id.website_btn, R.string.website_url);
        assertOpens(info, R.id.instructions_btn, R.string.instructions_url);
        assertOpens(info, R.id.more_apps_btn, R.string.more_apps_url);
        assertFalse(info.isFinishing());

        // Home closes the screen itself, so no intent is left queued afterwards.
        info.findViewById(R.id.home_btn).performClick();
        assertTrue(info.isFinishing());
        assertEquals(null, shadowOf(info).getNextStartedActivity());
    }
}
