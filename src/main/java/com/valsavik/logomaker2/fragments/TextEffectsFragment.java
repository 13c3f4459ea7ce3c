/*
 * A stateless fragment that only inflates the effects layout; newInstance takes no arguments, so
 * nothing needs saving or restoring when the fragment is recreated.
 */
package com.valsavik.logomaker2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsavik.logomaker2.R;

import roboguice.fragment.RoboFragment;

/**
 * The effect buttons of the text editor. Each button reaches the activity's onButtonClick through
 * android:onClick in the layout.
 */
public class TextEffectsFragment extends RoboFragment {

    public static TextEffectsFragment newInstance() {
        return new TextEffectsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.text_effects_fragment, container, false);
    }
}
