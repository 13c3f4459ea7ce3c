/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test it mounts external
 * storage and clears the static singleton fields of PersistenceManager, ObbManager and
 * StylesManager by reflection, so the next getInstance builds a new instance. The helpers start
 * activities and follow the intent an activity sent. They also run the main looper until
 * background work lands, and build the expansion file path, a blank file of the expected size, and
 * PNG bytes.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.valsavik.logomaker2.obb.ObbManager;
import com.valsavik.logomaker2.packets.StylesManager;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as on a phone with external storage mounted. The app's singletons live as long as
 * its process, so each test starts them afresh on its own storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startProcess() {
        // Mounted first, so the singletons created during the test see usable external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The field names are plain strings, so renaming one of these fields breaks this line only
        // when the test runs.
        ReflectionHelpers.setStaticField(PersistenceManager.class, "mSharedInstance", null);
        ReflectionHelpers.setStaticField(ObbManager.class, "mSharedManager", null);
        ReflectionHelpers.setStaticField(StylesManager.class, "mSharedInstance", null);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup takes the activity through create, start and resume and makes it visible before it
        // is returned.
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Starts the activity that from asked for last, with the intent it sent.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // next is null when nothing was started. Reading the intent also removes it from the
        // shadow's queue, so a second follow sees the next one.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Runs the main looper until the app's worker threads have posted what the check waits for.
     */
    protected static void idleUntil(Callable<Boolean> check) throws Exception {
        // Up to 500 rounds with a 10 ms sleep each, so about five seconds plus the idle time,
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            // idle runs whatever the worker threads have posted to the main looper so far; the
            // sleep gives them time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    protected static File obbFile() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The version comes from the app's own resources, so the path follows
        // main_expansion_version whenever that resource changes.
        int version = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.main_expansion_version);
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + version + "." + pkg + ".obb");
    }

    /**
     * Writes the expansion file with the size the app expects; its content does not matter here.
     */
    protected static void writeBlankObb() throws IOException {
        File file = obbFile();
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength grows the new file to the expected size without writing each byte.
            out.setLength(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.main_expansion_size));
        }
    }

    /**
     * A picture of one colour, as a PNG file holds it.
     */
    protected static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
