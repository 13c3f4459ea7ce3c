/*
 * Walks the extra style packets screen from the main menu through loading, failure and purchase.
 * Each test writes a packet manifest with ExpansionFiles before opening the screen, then waits
 * with idleUntil because the list fills only after an asynchronous load. The purchase test binds a
 * stub billing service first, so the buy button talks to a store whose owned items the test
 * controls. The shared helpers open, list, row and assertPacketStylesShow are package-visible so
 * other tests can reuse them.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MoreStylesActivityTest extends AppTestBase {

    /**
     * Clicks the More styles button and returns the screen that follow builds from the intent the
     * main screen started, so the screen is reached the way a user reaches it.
     */
    static MoreStylesActivity open() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.more_styles_btn).performClick();
        return follow(main, MoreStylesActivity.class);
    }

    static ListView list(MoreStylesActivity styles) {
        return (ListView) styles.findViewById(R.id.list_view);
    }

    /**
     * Draws the screen with Editor.frame before reading the child, so the list's rows exist;
     * getChildAt counts the rows on screen, not adapter positions.
     */
    static View row(MoreStylesActivity styles, int position) {
        Editor.frame(styles);
        return list(styles).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePacketsAndViewOpensTheVideo() throws Exception {
        // The manifest must exist before open, because the screen reads it when it loads; this
        // manifest holds the two packets Neon and Retro.
        ExpansionFiles.writeObb(ExpansionFiles.MANIFEST);
        MoreStylesActivity styles = open();
        // Loading runs off the main thread, so the rows are checked only once the adapter reports
        // both packets.
        idleUntil(() -> list(styles).getAdapter().getCount() == 2);

        View neon = row(styles, 0);
        assertEquals("Neon", text(neon, R.id.header_text_view));
        assertEquals("Glowing letters", text(neon, R.id.desc_text_view));
        assertEquals(32, ((ImageView) neon.findViewById(R.id.image_view)).getDrawable().getIntrinsicWidth());
        // A packet not yet bought shows Buy and keeps the purchased label invisible rather than
        // gone, so the row keeps its layout.
        assertEquals(View.VISIBLE, neon.findViewById(R.id.buy_btn).getVisibility());
        assertEquals(View.INVISIBLE, neon.findViewById(R.id.purchased_text_view).getVisibility());
        assertEquals("Retro", text(row(styles, 1), R.id.header_text_view));

        // View on the second row starts an ACTION_VIEW intent carrying that packet's video
        // address.
        row(styles, 1).findViewById(R.id.view_btn).performClick();
        Intent video = shadowOf(styles).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://example.com/retro", video.getDataString());

        styles.findViewById(R.id.home_btn).performClick();
        assertTrue(styles.isFinishing());
    }

    @Test
    public void aManifestThatIsNotAnArrayFailsAndRetryLoadsAgain() throws Exception {
        // The top level here is an object, not an array, so the load fails and the screen shows
        // the failure text with a Retry button.
        ExpansionFiles.writeObb("{\"packets\": []}");
        MoreStylesActivity styles = open();
        final TextView info = (TextView) styles.findViewById(R.id.title_text_view);
        final TextView retry = (TextView) styles.findViewById(R.id.loading_action_button);
        idleUntil(() -> string(R.string.packets_failed).equals(info.getText().toString()));
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(string(R.string.retry), retry.getText().toString());

        // The good manifest is written before Retry; the title switches back to the loading text
        // at once, before any idling, and the list then fills as on a first load.
        ExpansionFiles.writeObb(ExpansionFiles.MANIFEST);
        retry.performClick();
        assertEquals(string(R.string.loading_styles), info.getText().toString());
        idleUntil(() -> list(styles).getAdapter().getCount() == 2);
    }

    /**
     * The store's billing service, bound by the app's bind intent.
     */
    static IInAppBillingService.Stub registerStore() {
        // The test-side Stub answers the app's bind intent for the store's package and service,
        // and setOwned decides whether a later purchase succeeds.
        IInAppBillingService.Stub store = new IInAppBillingService.Stub();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    @Test
    public void buyingUnpaidFailsAndOwnedInstallsThePacket() throws Exception {
        IInAppBillingService.Stub store = registerStore();
        ExpansionFiles.writeObb(ExpansionFiles.MANIFEST);
        MoreStylesActivity styles = open();
        idleUntil(() -> list(styles).getAdapter().getCount() == 2);

        // The store does not own neon yet, so buying shows the failure toast and leaves no packet
        // folder.
        row(styles, 0).findViewById(R.id.buy_btn).performClick();
        assertEquals(string(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        File purchased = PersistenceManager.getInstance().getPurchasedDir();
        assertFalse(new File(purchased, "neon").exists());

        // Once neon is owned, buying unpacks the packet into its own folder, which must hold
        // package.plist while the downloaded zip is removed; only row 0 changes, and Retro still
        // offers Buy.
        store.setOwned("neon");
        row(styles, 0).findViewById(R.id.buy_btn).performClick();
        assertEquals(string(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> row(styles, 0).findViewById(R.id.purchased_text_view).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row(styles, 0).findViewById(R.id.buy_btn).getVisibility());
        assertTrue(new File(purchased, "neon/package.plist").exists());
        assertFalse(new File(purchased, "neon.zip").exists());
        assertEquals(View.VISIBLE, row(styles, 1).findViewById(R.id.buy_btn).getVisibility());

        assertPacketStylesShow("Neon Mono", "Neon shapes");
    }

    /**
     * The packet's font is in the text editor's font list and its category in the object screen.
     */
    static void assertPacketStylesShow(String font, String category) throws Exception {
        // Opens the text effects on the text Styled and waits for three fonts: the two asset fonts
        // plus the packet's.
        EditTextActivity edit = TextScreens.openEffects("Styled");
        TextScreens.press(edit, R.id.edit_font_btn);
        final ListView fonts = (ListView) edit.findViewById(R.id.right_list_view);
        idleUntil(() -> fonts.getAdapter().getCount() == 3);
        // Row 2 is the third font, the one the packet added, and it must be marked external.
        TextScreens.clickRow(edit, R.id.right_list_view, 2);
        assertEquals(font, TextScreens.element(edit).getFont().getFontName());
        assertTrue(TextScreens.element(edit).getFont().isExternal());
        // Drawing the preview makes the external font actually render, not just appear in the
        // list.
        TextScreens.drawPreview(edit);

        NewImageActivity objects = launch(NewImageActivity.class);
        final ListView categories = (ListView) objects.findViewById(R.id.categories_list_view);
        idleUntil(() -> categories.getAdapter() != null);
        boolean found = false;
        // The OR keeps found true once any row matches, so the category may sit anywhere in the
        // list.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            found |= category.equals(categories.getAdapter().getItem(i));
        }
        assertTrue(found);
    }
}
