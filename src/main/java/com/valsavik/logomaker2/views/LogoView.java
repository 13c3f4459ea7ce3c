/*
 * Shows a Logo and, when editable, lets the user tap an element to select it and then drag,
 * pinch-scale and rotate it. onTouchEvent passes every event to the move, scale and rotate
 * detectors and hit-tests the first finger-down; the detectors' callbacks then change the selected
 * element directly and redraw. The selection stays in mSelectedElement from one gesture to the
 * next, and each begin callback records the element's starting scale or rotation so that later
 * steps can add to it.
 */
package com.valsavik.logomaker2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valsavik.logomaker2.detectors.MoveGestureDetector;
import com.valsavik.logomaker2.detectors.RotateGestureDetector;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.model.LogoElement;

public class LogoView extends View implements ScaleGestureDetector.OnScaleGestureListener,
		RotateGestureDetector.OnRotateGestureListener, MoveGestureDetector.OnMoveGestureListener {
	/**
	 * Field initializers run after View's constructor, so getContext() is already set here.
	 */
	private RotateGestureDetector mRotateDetector = new RotateGestureDetector(getContext(), this);
	private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), this);
	private MoveGestureDetector mMoveDetector = new MoveGestureDetector(getContext(), this);

	protected Logo logo;
	/**
	 * False by default, so touches are ignored until setEditable(true) is called.
	 */
	private boolean mEditable;
	private Paint mPaint;
	
	private float mRotation;
	private float mFirstSpan;
	private float mScaleFactor;
	private float mPreviousScale;
	
	/**
	 * This stays set when a tap misses, so later gestures still act on the last element that was
	 * hit.
	 */
	private LogoElement mSelectedElement;
	
	public LogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here turns down the gesture, so this view receives no further events for
		// it.
		if (!mEditable)
			return false;
		
		// All three detectors see every event, so a drag, pinch and twist can act together.
		mMoveDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		mRotateDetector.onTouchEvent(event);
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction()) {
		// Only the first finger going down hit-tests; a tap that hits nothing keeps the existing
		// selection.
		case MotionEvent.ACTION_DOWN:
			LogoElement element = logo.hitTest(x, y);
			if (element != null) {
				mSelectedElement = element;
			}
			break;
		}
		
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (logo != null) {
			// The Paint is created lazily once and reused for every later draw.
			if (mPaint == null) {
				mPaint = new Paint();
			}
			
			logo.drawLogo(getContext(), canvas, mPaint, getWidth(), getHeight());
		}
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if (mSelectedElement != null) {
			mFirstSpan = detector.getCurrentSpan();
			// The gesture starts from the element's current scale, so it adjusts that scale rather
			// than replacing it.
			mScaleFactor = mSelectedElement.getScaleFactor();
			mPreviousScale = 1f;
		}

		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (mSelectedElement != null) {
			// Changes add to the scale rather than multiply it: with a factor of 2 and a starting
			// span of 100, a span of 150 gives 1.5 and a delta of 0.5, so the factor becomes 2.5;
			// a span of 200 then gives 2.0 and a delta of 0.5, so it becomes 3.0.
			float scale = detector.getCurrentSpan() / mFirstSpan;
			float delta = scale - mPreviousScale;
			mScaleFactor += delta;
			mSelectedElement.onScale(mScaleFactor);
			mPreviousScale = scale;
			invalidate();
		}
		
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}

	@Override
	public boolean onRotateBegin(RotateGestureDetector detector) {
		// This reports false when no element is selected, and true once the starting rotation has
		// been recorded.
		boolean result = false;
		
		if (mSelectedElement != null) {
			mRotation = mSelectedElement.getRotation();
			result = true;
		}
		
		return result;
	}

	@Override
	public void onRotateEnd(RotateGestureDetector detector) {
		
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		if (mSelectedElement != null) {
			// Each step subtracts the detector's delta from the running rotation and stores the
			// result back, so the deltas add up over the gesture.
			float rotation = mRotation - detector.getRotationDegreesDelta();
			mSelectedElement.setRotation(rotation);
			mRotation = rotation;
			invalidate();
		}
		
		return true;
	}

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onMove(MoveGestureDetector detector) {
		if (mSelectedElement != null) {
			PointF delta = detector.getFocusDelta();
			// The sum is truncated to an int, so any fraction of a pixel in the position is lost.
			int elementX = (int) (mSelectedElement.getX() + delta.x);
			int elementY = (int) (mSelectedElement.getY() + delta.y);
			mSelectedElement.setX(elementX);
			mSelectedElement.setY(elementY);
			invalidate();
		}
		
		return true;
	}

	@Override
	public void onMoveEnd(MoveGestureDetector detector) {
		
	}

	public Logo getLogo() {
		return logo;
	}

	public void setLogo(Logo logo) {
		this.logo = logo;
		invalidate();
	}
	
	/**
	 * The selection ends once its element is no longer in the logo, as after remove or clear.
	 */
	public LogoElement getSelectedElement() {
		// Comparing by identity means an equal but separate element does not count as the
		// selection.
		for (LogoElement element : logo.getElements()) {
			if (element == mSelectedElement) {
				return element;
			}
		}
		return null;
	}

	public boolean isEditable() {
		return mEditable;
	}

	public void setEditable(boolean editable) {
		this.mEditable = editable;
	}
}
