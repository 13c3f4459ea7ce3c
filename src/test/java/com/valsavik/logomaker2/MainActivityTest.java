/*
 * Checks the main screen: which activity each button starts, and the toasts shown when no logo is
 * saved or the expansion file is missing. It also checks a rating dialog counted across launches,
 * a crash reporter started only when the app is not debuggable, and an expansion download service
 * started only while the expansion file is absent. The launches within one test share app state,
 * so the launch count and the dialog answers carry from one launch to the next.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.valsavik.logomaker2.model.LogoElementFactory;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.obb.ExpansionReceiver;
import com.valsavik.logomaker2.obb.ExpansionService;
import com.valsavik.logomaker2.utils.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

    /**
     * Clicks a button and turns the next started intent into its component's class, or returns
     * null when the click started nothing.
     */
    private static Class<?> clickAndGetStarted(MainActivity main, int buttonId) throws Exception {
        main.findViewById(buttonId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        MainActivity main = launch(MainActivity.class);

        assertEquals(NewLogoActivity.class, clickAndGetStarted(main, R.id.create_logo_btn));
        assertEquals(TemplatesActivity.class, clickAndGetStarted(main, R.id.templates_btn));
        assertEquals(InfoActivity.class, clickAndGetStarted(main, R.id.info_btn));

        // My logos opens its list only when a logo is saved, so one is saved first.
        Logo logo = new Logo();
        logo.addElement(LogoElementFactory.fromText("saved"));
        PersistenceManager.getInstance().saveLogo(logo);
        assertEquals(SavedLogosActivity.class, clickAndGetStarted(main, R.id.my_logos_btn));

        // More styles needs the expansion file, which writeBlankObb puts in place.
        writeBlankObb();
        assertEquals(MoreStylesActivity.class, clickAndGetStarted(main, R.id.more_styles_btn));
    }

    @Test
    public void myLogosWithNothingSavedShowsToast() throws Exception {
        MainActivity main = launch(MainActivity.class);
        assertNull(clickAndGetStarted(main, R.id.my_logos_btn));
        assertEquals(string(R.string.no_saved_logos), ShadowToast.getTextOfLatestToast());

        // Storage that was not mounted as the app started has no saved logos either.
        ShadowToast.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Clearing the shared instance makes the next use build a new PersistenceManager under the
        // unmounted storage state.
        ReflectionHelpers.setStaticField(PersistenceManager.class, "mSharedInstance", null);
        assertNull(clickAndGetStarted(main, R.id.my_logos_btn));
        assertEquals(string(R.string.no_saved_logos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreStylesWithoutExpansionFileShowsToast() throws Exception {
        MainActivity main = launch(MainActivity.class);
        assertNull(clickAndGetStarted(main, R.id.more_styles_btn));
        assertEquals(string(R.string.no_obb), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Launches the app count times, closing each dialog with the given item; returns the launches
     * that showed the rate dialog.
     */
    private static String launches(int count, int answer) {
        // Collects the numbers of the launches that showed the dialog, separated by spaces, for
        // example "5 10".
        StringBuilder shown = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Resetting before each launch means a dialog counts only for the launch that showed
            // it.
            ShadowAlertDialog.reset();
            launch(MainActivity.class);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                shown.append(i).append(' ');
                // The title is the rate title formatted with the app name.
                assertEquals(string(R.string.rate_title, string(R.string.app_name)), shadowOf(dialog).getTitle());
                shadowOf(dialog).clickOnItem(answer);
            }
        }
        return shown.toString().trim();
    }

    @Test
    public void rateDialogComesEveryFifthLaunchAndLaterAsksAgain() {
        // The expected launches follow from this count of 5: with answer 1 the dialog returns
        // every fifth launch, which is 5 and 10 out of ten.
        assertEquals(5, RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.rate_launch_count));
        assertEquals("5 10", launches(10, 1));
    }

    @Test
    public void rateDialogNeverIsRemembered() {
        // Answer 2 stops the dialog after it first shows at launch 5, so launches 10 and 15 show
        // none.
        assertEquals("5", launches(15, 2));
    }

    @Test
    public void rateDialogRateOpensStoreAndIsRemembered() {
        MainActivity main = null;
        for (int i = 1; i <= 5; i++) {
            ShadowAlertDialog.reset();
            main = launch(MainActivity.class);
        }
        // The fifth launch showed the dialog, and item 0 starts a store view for the app's own
        // package.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valsavik.logomaker2", store.getDataString());
        // After rating, ten more launches show no dialog, although answer 1 would otherwise bring
        // it back.
        assertEquals("", launches(10, 1));
    }

    @Test
    public void crashReporterStartsOnlyWhenNotDebuggable() {
        launch(MainActivity.class);
        assertTrue(bugSenseStarted());

        // Clearing the log keeps the first launch's session message from counting for the second
        // launch.
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        launch(MainActivity.class);
        assertFalse(bugSenseStarted());
    }

    private static boolean bugSenseStarted() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BugSenseHandler.TAG)) {
            // The reporter counts as started when it logged an info message beginning "session
            // started" under its own tag.
            if (item.type == Log.INFO && item.msg.startsWith("session started")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void missingExpansionFileGoesToTheDownloaderWhoseLicenceCheckRefuses() throws Exception {
        launch(MainActivity.class);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExpansionService.class.getName(), start.getComponent().getClassName());

        // Running the start command makes the service stop itself without creating the expansion
        // file.
        ExpansionService service = Robolectric.buildService(ExpansionService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(obbFile().exists());

        writeBlankObb();
        // Once the file exists, a launch starts no service.
        launch(MainActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theDownloadersAlarmStartsTheDownloaderAgain() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), ExpansionReceiver.class));
        // The broadcast is delivered on the main looper, which must idle before the receiver's
        // service start can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExpansionService.class.getName(), start.getComponent().getClassName());
    }
}
