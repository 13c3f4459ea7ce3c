/*
 * Measures the twist between two fingers for one listener. The second finger coming down fixes the
 * starting angle and asks onRotateBegin. Each move with at least two pointers wraps the angle
 * change into -180..180 and offers it to onRotate, and the listener reads it back through
 * getRotationDegreesDelta. Any lifted finger, the last up or a cancel ends the gesture with
 * onRotateEnd.
 */
package com.valsavik.logomaker2.detectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line between the first two fingers of a touch. The delta is the
 * previous angle less the current one, in degrees within -180..180, so a clockwise twist on the
 * screen gives a negative delta.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector detector);

        /**
         * Returning false keeps the delta growing from the same starting angle.
         */
        boolean onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener mListener;
    private float mPreviousAngle;
    private float mDelta;
    private boolean mInProgress;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // Only the step to exactly two fingers starts a gesture; a third finger's POINTER_DOWN
            // leaves the start angle and the gesture alone.
            if (event.getPointerCount() == 2) {
                mPreviousAngle = angle(event);
                mDelta = 0;
                mInProgress = mListener.onRotateBegin(this);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // The pointer count check also protects angle, which reads pointer index 1.
            if (mInProgress && event.getPointerCount() >= 2) {
                float angle = angle(event);
                mDelta = mPreviousAngle - angle;
                // Example: previous 170 and current -170 give a raw 340, wrapped to -20, so
                // crossing the ±180 seam reads as a small turn.
                if (mDelta > 180) {
                    mDelta -= 360;
                } else if (mDelta < -180) {
                    mDelta += 360;
                }
                if (mListener.onRotate(this)) {
                    mPreviousAngle = angle;
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        // Lifting any finger ends the gesture, even with three down; it starts again only when a
        // POINTER_DOWN leaves exactly two fingers.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mInProgress) {
                mInProgress = false;
                mListener.onRotateEnd(this);
            }
            break;
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return mDelta;
    }

    private static float angle(MotionEvent event) {
        // atan2 gives -180..180 from pointer 0 to pointer 1; because screen y grows downward, this
        // angle grows as the line turns clockwise on screen.
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
