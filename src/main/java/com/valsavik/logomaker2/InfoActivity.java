/*
 * Shows an info screen where the website, instructions and more-apps buttons each open a URL from
 * string resources in a viewing app, and the home button closes the screen.
 */
package com.valsavik.logomaker2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.info_activity)
public class InfoActivity extends LogoMakerActivity implements View.OnClickListener {

    @InjectView(R.id.website_btn)
    private ImageButton mWebsiteBtn;

    @InjectView(R.id.instructions_btn)
    private ImageButton mInstructionsBtn;

    @InjectView(R.id.more_apps_btn)
    private ImageButton mAppsBtn;
    
    @InjectView(R.id.home_btn)
    private ImageButton mHomeBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHomeBtn.setOnClickListener(this);
        mWebsiteBtn.setOnClickListener(this);
        mInstructionsBtn.setOnClickListener(this);
        mAppsBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        
        // -1 means there is no URL to open; the home button and unknown ids leave it unset.
        int idRes = -1;
        
        switch (view.getId()) {
        
            case R.id.website_btn:
                idRes = R.string.website_url;
                break;
                
            case R.id.more_apps_btn:
                idRes = R.string.more_apps_url;
                break;
            
            case R.id.instructions_btn:
                idRes = R.string.instructions_url;
                break;
                
            case R.id.home_btn:
                // Closes the screen; idRes stays -1, so nothing is opened below.
                finish();
                break;
                
            default:
                break;
        }
        
        if(idRes != -1){
            // ACTION_VIEW with the parsed URI lets the system choose an app to handle it;
            // startActivity throws ActivityNotFoundException if none can.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(idRes)));
            startActivity(intent);
        }
    }

}
