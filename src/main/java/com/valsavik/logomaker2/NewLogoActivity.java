/*
 * Hosts the logo editor for a logo passed in the launching Intent or, failing that, one built from
 * a JSON template in the app's assets. On first creation it adds a LogoFragment to the container;
 * after recreation it gets the same fragment back from the state bundle, where onSaveInstanceState
 * stored it. Pressing back saves the fragment's logo before the activity finishes.
 */
package com.valsavik.logomaker2;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.valsavik.logomaker2.fragments.LogoFragment;
import com.valsavik.logomaker2.model.Logo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

import roboguice.inject.ContentView;

@ContentView(R.layout.new_logo_activity)
public class NewLogoActivity extends LogoMakerActivity {

    public static final String EXTRA_LOGO = "logo";
    public static final String EXTRA_TEMPLATE = "logo_template";
    private static final String KEY_LOGO_FRAGMENT = "logo_fragment";
    private LogoFragment mLogoFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null bundle means first creation; otherwise the fragment manager has restored the
        // fragment, so only the reference is fetched back instead of adding a new one.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Logo logo = (Logo) intent.getSerializableExtra(EXTRA_LOGO);
            // The serialized logo takes precedence; the template name is read only when no logo
            // extra is present.
            if (logo == null) {
                logo = createLogo(intent.getStringExtra(EXTRA_TEMPLATE));
            }
            mLogoFragment = LogoFragment.newInstance(logo, true);
            fragmentManager.beginTransaction().add(R.id.logo_fragment_cont, mLogoFragment).commit();
        } else {
            mLogoFragment = (LogoFragment) fragmentManager.getFragment(savedInstanceState, KEY_LOGO_FRAGMENT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, KEY_LOGO_FRAGMENT, mLogoFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saving here, before finish, keeps the edits whenever back is pressed; other keys go
        // straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mLogoFragment.getLogo().save();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the named file under the templates asset folder as UTF-8 text and parses it as a JSON
     * array into a Logo. Returns null when the asset can't be opened or read, since the exception
     * is only printed and json stays null; text that isn't a JSON array throws
     * IllegalArgumentException instead.
     */
    private Logo createLogo(String templateName) {
        String json = null;
        AssetManager am = getAssets();
        InputStream is = null;
        Writer writer = null;
        try {
            is = am.open("templates/" + templateName);
            writer = new StringWriter();
            IOUtils.copy(is, writer, "utf-8");
            json = writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(writer);
        }

        Logo logo = null;
        if (json != null) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Given template contains invalid json string");
            }
            logo = Logo.fromJson(jsonArray);
        }

        return logo;
    }

}
