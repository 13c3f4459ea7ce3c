/*
 * Serves as the shared base for the app's screens, offering image picking, camera capture, in-app
 * purchases, expansion-file downloads, crash reporting and a periodic rate prompt. Subclasses
 * start a flow with pickImage, takePhoto or purchaseItem. Every flow comes back through
 * onActivityResult, which turns the result into a call to onImageSelected or onItemPurchased; both
 * throw unless the subclass overrides the ones it uses. purchaseItem calls the bound billing
 * service directly, so bindBillingService must have connected first. The camera's target file
 * lives in mTempFile from takePhoto until its result arrives, and it survives recreation through
 * the saved instance state.
 */
package com.valsavik.logomaker2;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.valsavik.logomaker2.obb.ExpansionService;
import com.valsavik.logomaker2.obb.ObbManager;
import com.valsavik.logomaker2.utils.Logger;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboFragmentActivity;

/**
 * Declared abstract although it has no abstract methods. Subclasses override onImageSelected and
 * onItemPurchased only for the flows they start. The three IDownloaderClient callbacks below are
 * left empty.
 */
public abstract class LogoMakerActivity extends RoboFragmentActivity implements IDownloaderClient {

    // Rate dialog
    private static final int RATE_OK = 0;
    /**
     * These are item positions in R.array.rate_items, as passed in the dialog's which argument.
     * RATE_LATER is never matched by a case; the switch's default branch handles it and leaves the
     * skip flag unset, so the prompt can come back on a later cycle.
     */
    private static final int RATE_LATER = 1;
    private static final int RATE_CANCEL = 2;
    /**
     * The launch counter and skip flag live in a private preferences file, which only
     * showRateDialog reads and writes.
     */
    private static final String PREFS_NAME = "logo_preferences";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_RATE_SKIP = "rate_skip";

    // Request codes
    private static final int REQUEST_CHOOSE_IMAGE = 786;
    /**
     * Request codes let onActivityResult tell which flow returned. They must stay distinct from
     * each other and from any codes a subclass passes to startActivityForResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 787;
    private static final int REQUEST_PURCHASE = 788;
    @SuppressWarnings("unused")
    private static final int REQUEST_FETCH_PURCHASED_ITEMS = 789;
    /**
     * Passed to onItemPurchased when there is no billing response code: the remote call threw, the
     * purchase intent could not be sent, or the result lacked RESPONSE_CODE.
     */
    private static final int NO_RESPONSE = -1;
    private static final String STATE_TEMP_FILE = "temp_file";

    // Used to point to the actual image from a photo taker
    private File mTempFile;

    /**
     * Fetched from ObbManager.getInstance in onCreate and protected so subclasses can query the
     * expansion file; it is null before super.onCreate runs.
     */
    protected ObbManager obbManager;

    /**
     * Set only when downloadExpansionIfNecessary finds that a download is needed; otherwise it
     * stays null and onResume and onStop skip it.
     */
    private IStub mDownloaderStub;
    /**
     * Null until the connection callback fires, and null again after a disconnect; purchaseItem
     * calls it without checking.
     */
    private IInAppBillingService mBillingService;
    /**
     * Set only by bindBillingService, which lets onDestroy tell whether there is anything to
     * unbind.
     */
    private ServiceConnection mBillingConnection;

    /* (non-Javadoc)
     * @see roboguice.activity.RoboFragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use a 32-bit window format
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Restoring the camera target lets a photo taken while this screen was destroyed and
        // recreated still resolve in onActivityResult.
        obbManager = ObbManager.getInstance();
        if (savedInstanceState != null) {
            mTempFile = (File) savedInstanceState.getSerializable(STATE_TEMP_FILE);
        }
    }

    /**
     * Keeps the photo's file while the camera runs, in case this screen is recreated meanwhile.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null mTempFile is stored as null, and onCreate reads it back unchanged.
        outState.putSerializable(STATE_TEMP_FILE, mTempFile);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The stub connects on every resume and disconnects on every stop, so download callbacks
        // reach this activity only between those two points.
        if (mDownloaderStub != null) {
            mDownloaderStub.connect(this);
        }
        super.onResume();
    }

    /* (non-Javadoc)
     * @see roboguice.activity.RoboFragmentActivity#onStop()
     */
    @Override
    protected void onStop() {
        if (mDownloaderStub != null) {
            mDownloaderStub.disconnect(this);
        }
        super.onStop();
    }

    /* (non-Javadoc)
     * @see roboguice.activity.RoboFragmentActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Screens that never called bindBillingService skip unbinding, since the connection field
        // is still null.
        if (mBillingConnection != null) {
            unbindService(mBillingConnection);
        }
    }

    /* (non-Javadoc)
     * @see roboguice.activity.RoboFragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context ctx = LogoMaker.getContext();
        Uri url = null;

        // Copies the picked content into PersistenceManager's pictures directory under a name made
        // from the current time in milliseconds. onImageSelected receives the Uri of that local
        // copy, never the provider's content Uri.
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            PersistenceManager manager = PersistenceManager.getInstance();
            File dstFile = new File(manager.getPicsDir(), timestamp);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = ctx.getContentResolver().openInputStream(data.getData());
                out = new FileOutputStream(dstFile);
                IOUtils.copy(in, out);
            } catch (FileNotFoundException e) {
                // On either failure the partly written destination is deleted, so the exists check
                // below reports no selection.
                e.printStackTrace();
                dstFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                dstFile.delete();
            } finally {
                // closeQuietly accepts null, so this cleanup also works when the failure happened
                // before a stream was opened.
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
            // A failed copy leaves no file, so nothing is selected.
            if (dstFile.exists()) {
                url = Uri.fromFile(dstFile);
            }

        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera writes into the file that takePhoto prepared, so that file's Uri is
            // reported and the returned data is not read.
            url = Uri.fromFile(mTempFile);
        } else if (requestCode == REQUEST_PURCHASE) {
            // Handled for every result code, so each purchase launched by purchaseItem ends in
            // exactly one onItemPurchased call. Success requires RESULT_OK, a response of 0 or 7,
            // and purchase data that parses as JSON; if parsing fails, status stays false and
            // purchased stays null.
            int response = data.getIntExtra("RESPONSE_CODE", NO_RESPONSE);
            JSONObject purchased = null;
            boolean status = false;
            String jsonDoc = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK && (response == 0 || response == 7)) {
                try {
                    purchased = new JSONObject(jsonDoc);
                    status = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            onItemPurchased(status, response, purchased);
        }

        // url stays null for purchases, cancelled picks and failed copies, so onImageSelected runs
        // only with a real file.
        if (url != null) {
            onImageSelected(url);
        }
        // Cleared after every result, including cancels and purchases, so a later camera result
        // cannot pick up an older file.
        mTempFile = null;
    }

    @Override
    public void onServiceConnected(Messenger m) {
    }

    @Override
    public void onDownloadStateChanged(int newState) {
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
    }

    protected void addCrashHandler() {
        // Crash reporting runs only in non-debuggable builds. removeCrashHandler checks the same
        // flag, so sessions are opened and closed in pairs.
        if (!LogoMaker.isDebuggable()) {
            BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        }
    }

    protected void removeCrashHandler() {
        if (!LogoMaker.isDebuggable()) {
            BugSenseHandler.closeSession(this);
        }
    }

    protected void bindBillingService() {
        // Keeps mBillingService in step with the binding: it is set from the binder on connect and
        // reset to null on disconnect.
        mBillingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBillingService = IInAppBillingService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBillingService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // A service intent must be explicit: the billing service is the Play Store's.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mBillingConnection, Context.BIND_AUTO_CREATE);
    }

    protected void purchaseItem(String itemId) {
        if (itemId != null) {
            Bundle buyIntentBundle = null;
            try {
                // Requests a buy intent from billing API version 3 for a one-time "inapp" item;
                // the last argument is the developer payload string. If the call throws,
                // buyIntentBundle stays null and the block below is skipped, so the failure is
                // reported only once.
                buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(), itemId, "inapp", "inapp");
            } catch (RemoteException e) {
                e.printStackTrace();
                onItemPurchased(false, NO_RESPONSE, null);
            }

            if (buyIntentBundle != null) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                // A response of 7 is reported as a success at once, with null purchase data and no
                // flow launched. Any other code goes on to send the pending intent, and its result
                // returns to onActivityResult under REQUEST_PURCHASE.
                if (response == 7) {
                    onItemPurchased(true, response, null);
                } else {
                    try {
                        IntentSender intentSender = pendingIntent.getIntentSender();
                        startIntentSenderForResult(intentSender, REQUEST_PURCHASE, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        onItemPurchased(false, NO_RESPONSE, null);
                    }
                }
            }
        }
    }

    protected void pickImage() {
        // Offers any openable image. The result arrives as REQUEST_CHOOSE_IMAGE and is copied
        // locally before onImageSelected is called.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
    }

    protected void takePhoto() {
        // Prepares an empty file, named from the current time in milliseconds with a .jpg suffix,
        // in a LogoMaker folder under the public Pictures directory. Its Uri is then handed to the
        // camera as the output target.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LogoMaker");
        file.mkdirs();
        mTempFile = new File(file, System.currentTimeMillis() + ".jpg");
        try {
            mTempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The outcome is decided by exists(), not by the caught exception. A failure from mkdirs
        // or createNewFile that leaves no file ends in the toast, and no camera is launched.
        if (mTempFile.exists()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            Toast.makeText(LogoMaker.getContext(), R.string.image_file_failed, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    protected void downloadExpansionIfNecessary(Class<?> home) {
        // The expected size of the main expansion file comes from resources and is passed to
        // isMainFilePresent; the same check gates the styles screen in MainActivity.
        int fileSize = getResources().getInteger(R.integer.main_expansion_size);
        if (!obbManager.isMainFilePresent(fileSize)) {
            // The download notification reopens the given home activity and clears any screens
            // above it in its task. FLAG_UPDATE_CURRENT refreshes an existing matching
            // PendingIntent instead of creating a second one.
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            Intent intent = new Intent(this, home);
            intent.setFlags(flags);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // startResult keeps 0 when the package lookup throws.
            int startResult = 0;
            try {
                startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ExpansionService.class);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Logger.log("Expansion service started with code " + startResult);
            // A stub is created only when the service reports download work. Callers run this from
            // onCreate, so the onResume that follows connects the new stub.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                mDownloaderStub = DownloaderClientMarshaller.CreateStub(this, ExpansionService.class);
            }
        }
    }

    /**
     * Counts launches while the skip flag is unset and shows the prompt on every
     * rate_launch_count-th call. For example, with a count of 5 the prompt appears on calls 5, 10,
     * 15 and so on, until the user rates or cancels.
     */
    protected void showRateDialog() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        boolean skip = settings.getBoolean(PREF_RATE_SKIP, false);

        if (!skip) {
            int rate_count = getResources().getInteger(R.integer.rate_launch_count);

            // The increment is committed before the check, so each call is counted whether or not
            // the prompt is shown or answered.
            int launch_count = settings.getInt(PREF_LAUNCH_COUNT, 0) + 1;
            editor.putInt(PREF_LAUNCH_COUNT, launch_count);
            editor.commit();

            if ((launch_count % rate_count) == 0) {
                String app_name = getString(R.string.app_name);
                String rate_title = getResources().getString(R.string.rate_title, app_name);

                AlertDialog.Builder rateAlert = new AlertDialog.Builder(this);
                rateAlert.setTitle(rate_title);
                rateAlert.setItems(R.array.rate_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case RATE_OK:
                            String link = "market://details?id=" + getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            startActivity(intent);
                            // Rating or cancelling sets the skip flag. After that, showRateDialog
                            // returns at once and the counter stops growing.
                            editor.putBoolean(PREF_RATE_SKIP, true);
                            editor.commit();
                            break;
                        case RATE_CANCEL:
                            editor.putBoolean(PREF_RATE_SKIP, true);
                            editor.commit();
                            break;
                        default:
                            break;
                        }
                    }
                });
                rateAlert.show();
            }
        }
    }

    /**
     * Called after an image is selected.
     *
     * @param url the selected image
     */
    protected void onImageSelected(Uri url) {
        // Reached only through the base class's pick and camera flows. The default throws, so only
        // subclasses that call pickImage or takePhoto need to override it.
        throw new RuntimeException("This method must be overridden when picking images");
    }

    protected void onItemPurchased(boolean success, int response, JSONObject purchased) {
        // Called from both purchaseItem and onActivityResult. When the request never reached the
        // purchase screen, success is false and response is NO_RESPONSE; purchased is non-null
        // only when parsed purchase data came back.
        throw new RuntimeException("This method must be overriden when used in app purchases");
    }
}
