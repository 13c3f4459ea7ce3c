/*
 * Lists the premium style packets and lets the user watch a packet's video or buy it. A bought
 * packet is installed by copying its zip out of the expansion file and unpacking it. The adapter
 * loads packets and reports through the listener callbacks, which drive the loading view that
 * serves as the list's empty view. Buying stores the chosen packet and runs the base purchase
 * flow; a successful result then installs that packet on a background thread and refreshes the
 * list. An ACTION_PACKETS_CHANGED broadcast also refreshes the list while this screen exists.
 */
package com.valsavik.logomaker2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valsavik.logomaker2.adapters.ExternalStylesAdapter;
import com.valsavik.logomaker2.obb.ObbManager;
import com.valsavik.logomaker2.packets.Packet;
import com.valsavik.logomaker2.packets.StylesException;
import com.valsavik.logomaker2.utils.PersistenceManager;
import com.valsavik.logomaker2.views.LoadingView;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Displays premium templates for logos
 */
@ContentView(R.layout.more_styles_activity)
public class MoreStylesActivity extends LogoMakerActivity implements ExternalStylesAdapter.Listener, LoadingView.Listener {

    /**
     * Any broadcast with this action redraws the list. The receiver is registered in onCreate and
     * removed in onDestroy.
     */
    public static final String ACTION_PACKETS_CHANGED = "com.valsavik.logomaker2.action.PACKETS_CHANGED";

    @InjectView(R.id.home_btn) private ImageButton mHomeBtn;
    @InjectView(R.id.list_view) private ListView mListView;
    private ExternalReceiver mReceiver;
    /**
     * The last packet the user chose to buy; onItemPurchased installs it when the purchase
     * succeeds.
     */
    private Packet mPurchasedPacket;
    private ExternalStylesAdapter mAdapter;
    private LoadingView mLoadingView;

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /* (non-Javadoc)
     * @see roboguice.activity.RoboFragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The loading view is added over the injected layout and fills the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLoadingView = new LoadingView(this);
        addContentView(mLoadingView, params);

        mAdapter = new ExternalStylesAdapter();
        mListView.setAdapter(mAdapter);
        // As the list's empty view, the loading view shows only while the adapter has no rows.
        mListView.setEmptyView(mLoadingView);
        mLoadingView.setListener(this);
        mAdapter.setListener(this);
        // Loading starts only after both listeners are set, so onPacketsLoading and the later
        // callbacks reach this activity.
        mAdapter.loadPackets();
        // Binding here gives the billing service time to connect before onPacketBought calls
        // purchaseItem.
        bindBillingService();

        mReceiver = new ExternalReceiver();
        IntentFilter filter = new IntentFilter(ACTION_PACKETS_CHANGED);
        registerReceiver(mReceiver, filter);

        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /* (non-Javadoc)
     * @see com.valsavik.logomaker2.LogoMakerActivity#onItemPurchased(boolean, int, org.json.JSONObject)
     */
    @Override
    protected void onItemPurchased(boolean success, int response, JSONObject purchased) {
        int string_id;
        if (success) {
            string_id = R.string.purchase_success;
            // The packet is installed only if one was chosen in this instance; the toast reports
            // the outcome either way.
            if (mPurchasedPacket != null) {
                handlePurchase(mPurchasedPacket);
            }
        } else {
            string_id = R.string.purchase_failed;
        }
        Toast.makeText(getApplicationContext(), string_id, Toast.LENGTH_SHORT).show();
    }

    //Interface callbacks
    @Override
    public void onPacketsLoading() {
        mLoadingView.startLoading(R.string.loading_styles);
    }

    @Override
    public void onPacketsError(StylesException exception) {
        // The retry label turns the loading view into a button, and onLoadingAction reloads
        // through the adapter.
        mLoadingView.stopLoading(R.string.packets_failed, R.string.retry);
    }

    @Override
    public void onPacketBought(Packet pack) {
        mPurchasedPacket = pack;
        purchaseItem(pack.getPurchaseId());
    }

    @Override
    public void onPacketsSuccess() {
    }

    @Override
    public void onPacketViewed(Packet pack) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The packet's video URL is opened by whichever app handles ACTION_VIEW for it.
        intent.setData(Uri.parse(pack.getVideoUrl()));
        startActivity(intent);
    }

    @Override
    public void onLoadingAction() {
        mAdapter.loadPackets();
    }

    /**
     * Copies and unzips on a worker thread while a progress dialog is shown. The Handler is
     * created here on the main thread; it dismisses the dialog and refreshes the adapter when the
     * worker signals, whether or not the install worked.
     */
    private void handlePurchase(Packet pack) {
        String msg = getString(R.string.copying_purchase);
        final ProgressDialog dialog = ProgressDialog.show(this, "", msg);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                mAdapter.notifyDataSetChanged();
            }
        };

        final ObbManager obbManager = ObbManager.getInstance();
        final PersistenceManager persistenceManager = PersistenceManager.getInstance();
        // The main expansion version from resources selects which expansion file
        // copyFileFromExpansion reads from.
        final int version = getResources().getInteger(R.integer.main_expansion_version);
        final String path = obbManager.obbPathForPacket(pack);
        final File purchasedDir = persistenceManager.getPurchasedDir();
        // Both the zip and the folder are named after the purchase id inside the purchased
        // directory. For example, id pack_a gives pack_a.zip and the folder pack_a.
        final File packetZip = new File(purchasedDir, pack.getPurchaseId() + ".zip");
        final File packetDir = new File(purchasedDir, pack.getPurchaseId());

        new Thread(new Runnable() {
            @Override
            public void run() {
                //Copy the file from the extensions directory
                obbManager.copyFileFromExpansion(version, path, packetZip);
                //Extract it
                if (packetZip.exists() && packetZip.length() > 0) {
                    try {
                        ZipFile zipFile = new ZipFile(packetZip.getAbsolutePath());
                        zipFile.extractAll(packetDir.getAbsolutePath());
                    } catch (ZipException e) {
                        e.printStackTrace();
                    }
                    //Get rid of the zip
                    packetZip.delete();
                }
                // Sent on every path, so the dialog is always dismissed.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private class ExternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the adapter back from the list rather than using mAdapter; both refer to the
            // adapter set in onCreate.
            BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
