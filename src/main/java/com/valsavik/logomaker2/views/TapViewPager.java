/*
 * Passes every touch through a GestureDetector before the pager's normal dispatch. The detector's
 * single-tap callback forwards getCurrentItem to whatever listener was set last, so swipes still
 * page normally and only a tap reaches the listener.
 */
package com.valsavik.logomaker2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that reports a tap, as opposed to a swipe, with the page shown.
 */
public class TapViewPager extends ViewPager {

    public interface Listener {
        void onClick(int page);
    }

    /**
     * May be null; a tap is then detected and dropped.
     */
    private Listener mTapListener;

    private final GestureDetector mTapDetector;

    public TapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mTapListener != null) {
                    mTapListener.onClick(getCurrentItem());
                }
                // dispatchTouchEvent ignores the detector's result, so returning true here never
                // keeps a touch from the pager.
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pages see every touch too; the detector only watches for a tap.
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTapListener(Listener listener) {
        mTapListener = listener;
    }
}
