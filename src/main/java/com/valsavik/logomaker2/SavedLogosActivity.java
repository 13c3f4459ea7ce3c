/*
 * Shows the saved logos one per page in a ViewPager and lets the user edit, delete, place, export
 * or share the logo on the current page. Loading and exporting each run on a background thread
 * behind a ProgressDialog. Both use mIsLoading as a shared busy flag, so while one runs, a call to
 * either is ignored. Loading finishes on the UI thread through runOnUiThread, while exporting
 * reports back through mExportHandler, which picks the follow-up step from the message code. The
 * logo list is rebuilt on every onResume and after each delete, and the current page is kept.
 */
package com.valsavik.logomaker2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavik.logomaker2.adapters.SavedLogosAdapter;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.File;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.saved_logos_activity)
public class SavedLogosActivity extends LogoMakerActivity implements View.OnClickListener {
    /**
     * Message code for a failed export; it is sent as an empty message, so its obj is null.
     */
    private static final int MSG_EXPORT_FAILED = 0;

    /**
     * Sentinel for recreateAdapter meaning there is no page to restore; any other value is passed
     * to setCurrentItem.
     */
    private static final int NO_ITEM = -1;

    /**
     * Indices of the items in R.array.export_options, as the export dialog's click listener
     * receives them.
     */
    private static final int EXPORT_OPTION_FILE = 0;
    private static final int EXPORT_OPTION_SHARE = 1;

    /**
     * Message codes an export thread sends to mExportHandler on success; the handler uses them to
     * choose between a media scan broadcast and a share chooser.
     */
    private static final int MSG_EXPORT_GALLERY = 52;
    private static final int MSG_SHARE = 53;

    /**
     * True while a load or export is running; it is set on the UI thread before the worker starts
     * and cleared on the UI thread when the work ends.
     */
    private boolean mIsLoading;
    @InjectView(R.id.logos_view_pager)
    private ViewPager mViewPager;
    @InjectView(R.id.place_logo_btn)
    private ImageButton mPlaceBtn;
    @InjectView(R.id.delete_logo_btn)
    private ImageButton mDeleteBtn;
    @InjectView(R.id.export_logo_btn)
    private ImageButton mExportBtn;
    @InjectView(R.id.edit_logo_btn)
    private ImageButton mEditBtn;
    @InjectView(R.id.home_btn)
    private ImageButton mHomeBtn;
    @InjectView(R.id.info_text_view)
    private TextView mInfoTextView;

    private SavedLogosAdapter mAdapter;
    private ProgressDialog mDialog;

    /**
     * Number of logos used in the info text; it is set from the adapter after each reload.
     */
    private int mLogoCount;

    /**
     * The handler is created while the activity is constructed on the UI thread, so its messages
     * are handled there, where dialogs, toasts and activity starts can run.
     */
    private Handler mExportHandler = new Handler() {
        public void handleMessage(Message msg) {
            Context context = LogoMaker.getContext();
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            // Cleared before acting on the result, so a new load or export can start afterwards.
            mIsLoading = false;
            File logoFile = (File) msg.obj;
            // A failed export sends an empty message whose obj is null, so the failure toast comes
            // from this branch.
            if (logoFile == null) {
                Toast.makeText(context, R.string.image_file_failed, Toast.LENGTH_SHORT).show();
            } else {
                switch (msg.what) {
                    case MSG_EXPORT_FAILED :
                        Toast.makeText(context, R.string.image_file_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_EXPORT_GALLERY :
                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.fromFile(logoFile));
                        sendBroadcast(mediaScanIntent);
                        Toast.makeText(LogoMaker.getContext(), R.string.logo_exported, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_SHARE :
                        String title = context.getResources().getString(R.string.share_image);
                        // The file goes in EXTRA_STREAM as a file Uri, and the chooser lets the
                        // user pick the receiving app.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logoFile));
                        startActivity(Intent.createChooser(shareIntent, title));
                        break;
                }
            }
        }
    };

    /**
     * Reloads on each resume so that edits made in other activities appear, passing the current
     * page so the user stays on it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int selectedItem = mViewPager.getCurrentItem();
        recreateAdapter(selectedItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Positions start at zero and the info text shows a one-based index, so page 0 reads
            // as 1.
            public void onPageSelected(int position) {
                updateTextView(position + 1);
            }
        });
        mEditBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPlaceBtn.setOnClickListener(this);
        mExportBtn.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click reads the logo on the current page before branching on the view id.
        int index = mViewPager.getCurrentItem();
        Logo logo = mAdapter.getLogo(index);
        Intent intent;
        switch (v.getId()) {
            case R.id.edit_logo_btn :
                intent = new Intent(this, NewLogoActivity.class);
                intent.putExtra(NewLogoActivity.EXTRA_LOGO, logo);
                startActivity(intent);
                break;
            case R.id.delete_logo_btn :
                // Removes the stored logo first, then drops it from the adapter at the same index.
                PersistenceManager.getInstance().deleteLogo(logo);
                mAdapter.removeLogo(index);
                // With no logos left, the screen closes instead of showing an empty pager.
                if (mAdapter.getCount() == 0) {
                    finish();
                } else {
                    // Keeps the count in step until the reload below replaces it with the
                    // adapter's new count; with 5 logos it becomes 4.
                    mLogoCount--;
                    int selectedItem = mViewPager.getCurrentItem();
                    recreateAdapter(selectedItem);
                }
                break;
            case R.id.place_logo_btn :
                intent = new Intent(this, PlaceLogoActivity.class);
                intent.putExtra(PlaceLogoActivity.EXTRA_LOGO, logo);
                startActivity(intent);
                break;
            case R.id.export_logo_btn :
                // The chosen dialog index maps to the message code that mExportHandler later acts
                // on.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setItems(R.array.export_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case EXPORT_OPTION_FILE :
                                exportLogo(MSG_EXPORT_GALLERY);
                                break;

                            case EXPORT_OPTION_SHARE :
                                exportLogo(MSG_SHARE);
                                break;
                        }
                    };
                });
                alert.show();
                break;
            case R.id.home_btn :
                finish();
                break;
        }
    }

    /**
     * Builds a fresh adapter and reloads the logos off the UI thread, then attaches the adapter on
     * the UI thread. The call is ignored while mIsLoading is set, so a resume during an export
     * starts no reload.
     */
    private void recreateAdapter(final int prevItem) {
        if (!mIsLoading) {
            mIsLoading = true;
            String msg = getString(R.string.loading_logos);
            // Dismisses any earlier dialog so that its reference is not lost when the new one
            // replaces it.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            mDialog = ProgressDialog.show(this, "", msg);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mAdapter = new SavedLogosAdapter(getSupportFragmentManager());
                    mAdapter.reloadLogos();
                    mLogoCount = mAdapter.getCount();
                    // Attaching the adapter and touching views must happen on the UI thread, so
                    // this step runs through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                            mViewPager.setAdapter(mAdapter);
                            // For example, if page 3 was current before the reload, the pager goes
                            // back to page 3.
                            if (prevItem != NO_ITEM) {
                                mViewPager.setCurrentItem(prevItem);
                            }
                            // Reads the pager back instead of using prevItem, so the text matches
                            // the page actually shown.
                            updateTextView(mViewPager.getCurrentItem() + 1);
                            mDialog.dismiss();
                            mIsLoading = false;
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Exports the current logo to a new file on a background thread; action is the message code
     * sent on success and decides what happens to the file.
     */
    private void exportLogo(final int action) {
        if (!mIsLoading) {
            mIsLoading = true;
            final Logo logo = mAdapter.getLogo(mViewPager.getCurrentItem());
            // The target file is chosen on the UI thread before the worker starts, and the worker
            // only writes to it.
            final File file = PersistenceManager.getInstance().newLogoFile(logo);
            mDialog = ProgressDialog.show(this, "", getString(R.string.saving_image));
            new Thread(new Runnable() {

                public void run() {
                    if (logo.exportToFile(file)) {
                        // Carries the file as obj so that the handler can build a Uri from it.
                        Message msg = mExportHandler.obtainMessage(action, file);
                        mExportHandler.sendMessage(msg);
                    } else {
                        mExportHandler.sendEmptyMessage(MSG_EXPORT_FAILED);
                    }
                }
            }).start();
        }
    }

    /**
     * index is one-based; it and mLogoCount fill the two format arguments of
     * R.string.logo_index_info.
     */
    private void updateTextView(int index) {
        String infoText = getResources().getString(R.string.logo_index_info, index, mLogoCount);
        mInfoTextView.setText(infoText);
    }
}
