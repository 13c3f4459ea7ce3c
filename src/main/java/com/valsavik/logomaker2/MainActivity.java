/*
 * Shows the home menu and sends each button to its screen. It refuses the saved-logos screen when
 * nothing is saved and the styles screen when the main expansion file is absent. On creation it
 * starts crash reporting, counts this launch toward the rate prompt, and starts the expansion
 * download if needed, naming itself as the screen the download notification reopens. Crash
 * reporting is closed again in onDestroy.
 */
package com.valsavik.logomaker2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valsavik.logomaker2.obb.ObbManager;
import com.valsavik.logomaker2.utils.PersistenceManager;

import roboguice.inject.ContentView;

/**
 * Main menu for the app
 */
@ContentView(R.layout.main)
public class MainActivity extends LogoMakerActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Paired with addCrashHandler in onCreate, so each screen instance closes the session it
        // opened.
        removeCrashHandler();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for user actions
        findViewById(R.id.create_logo_btn).setOnClickListener(this);
        findViewById(R.id.my_logos_btn).setOnClickListener(this);
        findViewById(R.id.more_styles_btn).setOnClickListener(this);
        findViewById(R.id.templates_btn).setOnClickListener(this);
        findViewById(R.id.info_btn).setOnClickListener(this);

        addCrashHandler();
        // Runs on every creation, including recreation after a configuration change, so each one
        // counts as a launch.
        showRateDialog();

        downloadExpansionIfNecessary(MainActivity.class);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();

        switch (id) {
        case R.id.create_logo_btn:
            intent = new Intent(this, NewLogoActivity.class);
            break;
        case R.id.templates_btn:
            intent = new Intent(this, TemplatesActivity.class);
            break;
        case R.id.my_logos_btn:
            PersistenceManager manager = PersistenceManager.getInstance();
            // With no saved logos, a toast replaces navigation and intent stays null.
            if (manager.savedLogosCount() > 0) {
                intent = new Intent(this, SavedLogosActivity.class);
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_saved_logos, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        case R.id.more_styles_btn:
            // Uses the same resource size check as downloadExpansionIfNecessary, so the styles
            // screen opens only once the main expansion file is present.
            int fileSize = getResources().getInteger(R.integer.main_expansion_size);
            if (ObbManager.getInstance().isMainFilePresent(fileSize)) {
                intent = new Intent(this, MoreStylesActivity.class);
            } else {
                String msg = getString(R.string.no_obb);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.info_btn:
            intent = new Intent(this, InfoActivity.class);
            break;
        }

        // intent stays null for refused requests and for ids not matched by the switch.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
