/*
 * Shows the logo templates in a swipeable pager and, when the user taps a page, opens
 * NewLogoActivity with the chosen template's name. The home button closes the screen.
 */
package com.valsavik.logomaker2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.valsavik.logomaker2.adapters.TemplateAdapter;
import com.valsavik.logomaker2.views.TapViewPager;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.templates_activity)
public class TemplatesActivity extends LogoMakerActivity implements View.OnClickListener {

    @InjectView(R.id.view_pager)
    private TapViewPager mViewPager;
    @InjectView(R.id.home_btn)
    private ImageButton mHomeBtn;

    /**
     * Supplies the pages and maps a page position to its template name.
     */
    private TemplateAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new TemplateAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Uses the pager's current item rather than the page argument to choose the template
        // passed as EXTRA_TEMPLATE.
        mViewPager.setOnTapListener(new TapViewPager.Listener() {
            @Override
            public void onClick(int page) {
                String template = mAdapter.getTemplateName(mViewPager.getCurrentItem());
                Intent intent = new Intent(TemplatesActivity.this, NewLogoActivity.class);
                intent.putExtra(NewLogoActivity.EXTRA_TEMPLATE, template);
                startActivity(intent);
            }
        });
        // Plain clicks on the pager also reach onClick below, but only the home button has a case
        // there, so they do nothing in that method. Taps on pages are handled by the tap listener
        // above.
        mViewPager.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);
    }

    /**
     * Dispatches plain clicks by view id; finishing closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn :
                finish();
                break;
        }
    }
}
