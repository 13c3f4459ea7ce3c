/*
 * Shows the injected logo over a randomly chosen background image from the assets and lets the
 * user swap the background or save the composite as a PNG. Background loads and saves each run on
 * a worker thread and hand their result to a Handler created on the UI thread, which updates the
 * view or gallery and dismisses the progress dialog. The mIsLoading flag, set before a load
 * starts, keeps a second background load from starting while one is under way.
 */
package com.valsavik.logomaker2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.utils.AssetUtils;
import com.valsavik.logomaker2.views.PlaceLogoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.commons.io.IOUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.place_logo_activity)
public class PlaceLogoActivity extends LogoMakerActivity implements  View.OnClickListener {

    public static final String EXTRA_LOGO = "logo";
    @InjectExtra(EXTRA_LOGO) private Logo mLogo;
    @InjectView(R.id.place_logo_view) private PlaceLogoView mPlaceLogoView;
    @InjectView(R.id.change_pic_btn) private Button mChangeBtn;
    @InjectView(R.id.back_btn) private ImageButton mBackBtn;
    @InjectView(R.id.save_btn) private ImageButton mSaveBtn;

    private Random mRnd;
    private ProgressDialog mDialog;
    /**
     * Set when a load starts and cleared only when the handler receives a non-null Bitmap.
     */
    private boolean mIsLoading;
    private String[] mImages;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only a Bitmap payload is applied; any other message leaves the view, flag and dialog
            // unchanged.
            if (msg.obj != null && msg.obj instanceof Bitmap) {
                Bitmap bmp = (Bitmap) msg.obj;
                mPlaceLogoView.setBitmap(bmp);
                mIsLoading = false;
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logo is filled in from the launching Intent's extra by injection during
        // super.onCreate; without it there is nothing to place.
        if (mLogo == null) {
            throw new RuntimeException("No logo to place");
        }

        mRnd = new Random();
        // The name list must be fetched before the first random load, which picks an index from
        // it.
        mImages = AssetUtils.fetchPlaceLogoItems(getApplicationContext());
        mPlaceLogoView.setLogo(mLogo);
        loadRandomBitmap();

        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mChangeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_btn:
                saveLogo();
                break;
            case R.id.change_pic_btn:
                loadRandomBitmap();
                break;
        }
    }

    private void loadRandomBitmap() {
        if (!mIsLoading) {
            mIsLoading = true;
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            // Clearing the view and showing the dialog before the thread starts keeps the old
            // background off screen while the new one loads.
            mPlaceLogoView.setBitmap(null);
            mDialog = ProgressDialog.show(this, "", getString(R.string.loading_image));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; the result is posted through mHandler so the view is
                    // changed only on the UI thread.
                    Bitmap bitmap = getRandomLogoBg();
                    mHandler.sendMessage(mHandler.obtainMessage(0, bitmap));
                }
            }).start();
        }
    }

    private void saveLogo() {
        String msg = getResources().getString(R.string.saving_image);
        final ProgressDialog dialog = ProgressDialog.show(this, "", msg);
        // This dismisses the dialog for any message. The gallery is notified only when a File
        // arrives; without one the save failed, and the user is told so.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.obj != null && msg.obj instanceof File) {
                    File mediaFile = (File) msg.obj;
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(mediaFile));
                    sendBroadcast(mediaScanIntent);
                } else {
                    Toast.makeText(PlaceLogoActivity.this, R.string.image_file_failed, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                String appName = getResources().getString(R.string.app_name);
                // This bitmap is recycled in the finally block once written, so nothing uses it
                // after this thread ends.
                Bitmap img = mPlaceLogoView.getPlacedLogo();
                // The millisecond timestamp gives each save its own file name inside the app-named
                // folder under the public Pictures directory.
                String fileName = System.currentTimeMillis() + ".png";
                File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File logosDir = new File(picturesDir, appName);
                logosDir.mkdirs();

                File file = new File(logosDir, fileName);

                OutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                    img.compress(Bitmap.CompressFormat.PNG, 100, os);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A null file tells the handler the write failed, so it shows the failure
                    // toast instead of notifying the gallery.
                    file = null;
                } finally {
                    IOUtils.closeQuietly(os);
                    img.recycle();
                }
                Message msg = handler.obtainMessage();
                msg.obj = file;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private Bitmap getRandomLogoBg() {
        // nextInt(length) yields 0 to length-1; with 5 names it picks one of indices 0 to 4, so
        // the same image can come up on consecutive loads.
        String imgName = mImages[mRnd.nextInt(mImages.length)];
        Context context = getApplicationContext();
        return AssetUtils.fetchPlaceLogoImage(context, imgName);
    }
    
}
