/*
 * Turns raw touch events into move steps for one listener. ACTION_DOWN records the starting focus
 * and asks onMoveBegin whether to track. Each ACTION_MOVE measures the focus against the last
 * accepted one and offers the result to onMove, and ACTION_UP or ACTION_CANCEL closes with
 * onMoveEnd. mLastFocus and mFocusDelta are shared between onTouchEvent and the listener, which
 * reads the delta through getFocusDelta while its callbacks run. Pointer down and up events only
 * move the anchor in mLastFocus and call no listener method.
 */
package com.valsavik.logomaker2.detectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus of a touch (the mean of its fingers) and reports how far it moved since the
 * last move the listener accepted. A finger added or lifted starts measuring again from the new
 * focus, so the focus jump is not reported as a move.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        /**
         * Returning false keeps the delta growing from the same starting focus.
         */
        boolean onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    private final OnMoveGestureListener mListener;
    /**
     * Anchor the next delta is measured from; it moves only when onMove accepts, when the finger
     * count changes, or on a new ACTION_DOWN.
     */
    private final PointF mLastFocus = new PointF();
    /**
     * getFocusDelta returns this same instance, and every move overwrites it, so a listener must
     * copy it to keep a value.
     */
    private final PointF mFocusDelta = new PointF();
    /**
     * Set only from onMoveBegin's answer; while false, moves are ignored and onMoveEnd is never
     * called for that touch.
     */
    private boolean mInProgress;

    /**
     * context is not used; the detector keeps only the listener.
     */
    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            setFocus(event, mLastFocus);
            // Cleared so a listener reading getFocusDelta inside onMoveBegin sees zero rather than
            // the previous touch's last delta.
            mFocusDelta.set(0, 0);
            mInProgress = mListener.onMoveBegin(this);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // Example: fingers at (0,0) and (100,0) give focus (50,0); lifting the second
            // re-anchors at (0,0), so a later move to (5,0) reports 5 instead of -45.
            setFocus(event, mLastFocus);
            break;
        case MotionEvent.ACTION_MOVE:
            if (mInProgress) {
                PointF focus = new PointF();
                setFocus(event, focus);
                // Example: anchor (10,20) and current focus (13,18) give delta (3,-2).
                mFocusDelta.set(focus.x - mLastFocus.x, focus.y - mLastFocus.y);
                if (mListener.onMove(this)) {
                    mLastFocus.set(focus);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mInProgress) {
                mInProgress = false;
                mListener.onMoveEnd(this);
            }
            break;
        }
        return true;
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    /**
     * The mean of the fingers that stay down; a finger being lifted is left out.
     */
    private static void setFocus(MotionEvent event, PointF focus) {
        // On ACTION_POINTER_UP the event still lists the lifting pointer at getActionIndex, so
        // that index is skipped; -1 matches no index for every other action.
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // With two fingers and one being lifted, count is 1, so the focus is exactly the finger
        // that stays.
        focus.set(sumX / count, sumY / count);
    }
}
