/*
 * Places a logo behind a bitmap so it shows through the bitmap's fully transparent pixels, and
 * lets the user drag, rotate and pinch-scale it. setBitmap and setLogo find the bounding box of
 * those pixels; onDraw centres the bitmap and draws the logo through a matrix that fits the
 * view-sized logo into that box and then applies the user's offset, scale and rotation. The
 * gesture callbacks only update those shared fields and redraw, and getPlacedLogo repeats the same
 * composition at bitmap size on a white backing.
 */
package com.valsavik.logomaker2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.detectors.MoveGestureDetector;
import com.valsavik.logomaker2.detectors.RotateGestureDetector;
import com.valsavik.logomaker2.model.Logo;

public class PlaceLogoView extends View implements
		MoveGestureDetector.OnMoveGestureListener,
		RotateGestureDetector.OnRotateGestureListener,
		ScaleGestureDetector.OnScaleGestureListener
{
	private Logo mLogo;
	private Bitmap mBitmap;
		
	private float mFirstSpan;
	/**
	 * The scale changes by addition during pinches and goes back to 1 whenever a new bitmap is
	 * set.
	 */
	private float mScale = 1f;
	private float mRotation;
	private float mPreviousScale;
	/**
	 * The user's drag offset in pixels, applied after the logo has been fitted into its box.
	 */
	private int mOffsetX;
	private int mOffsetY;
	
	/**
	 * onDraw sets this to the view size and drawLogo maps from it, so getPlacedLogo uses the size
	 * from the last drawn frame.
	 */
	private RectF mBoundsRect = new RectF();
	/**
	 * The bounding box of the fully transparent pixels, in bitmap coordinates.
	 */
	private RectF mLogoRect;
	private Matrix mLogoMatrix = new Matrix();
	private Paint mPaint = new Paint();
	
	private MoveGestureDetector mMoveDetector = new MoveGestureDetector(getContext(), this);
	private RotateGestureDetector mRotateDetector = new RotateGestureDetector(getContext(), this);
	private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), this);
	
	public PlaceLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLogoRect = new RectF();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// A box one pixel wide or one row tall counts as empty, because isEmpty needs both width
		// and height above zero, so nothing is drawn.
		if (mLogo == null || mLogoRect == null || mBitmap == null  || mLogoRect.isEmpty())
			return;
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Integer division centres the bitmap: for a 1080 wide view and a 500 wide bitmap, the
		// left edge is 540 - 250 = 290.
		int bitmapLeft = viewWidth / 2 - mBitmap.getWidth() / 2;
		int bitmapTop = viewHeight / 2 - mBitmap.getHeight() / 2;
		mBoundsRect.set(0, 0, viewWidth, viewHeight);
		
		// The logo is drawn first so the bitmap's opaque pixels cover it and it shows only through
		// the transparent ones.
		drawLogo(canvas, false, bitmapLeft, bitmapTop);
		
		canvas.drawBitmap(mBitmap, bitmapLeft, bitmapTop, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMoveDetector.onTouchEvent(event);
		mRotateDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		
		return true;
	}
		

	@Override
	public boolean onMove(MoveGestureDetector detector) {
		PointF d = detector.getFocusDelta();
		// Compound assignment narrows the result to int, so each delta's fraction is dropped; a
		// delta of 0.7 adds nothing.
		mOffsetX += d.x;
		mOffsetY += d.y;
		invalidate();
		
		return true;
	}

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector) {
		return true;
	}

	@Override
	public void onMoveEnd(MoveGestureDetector detector) {
		
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		// The rotation builds up across gestures and is reset only by setBitmap.
		mRotation -= detector.getRotationDegreesDelta();
		invalidate();
		return true;
	}

	@Override
	public boolean onRotateBegin(RotateGestureDetector detector) {
		return true;
	}

	@Override
	public void onRotateEnd(RotateGestureDetector detector) {
		
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// With mScale at 1 and a starting span of 200, a span of 300 gives 1.5 and a delta of 0.5,
		// so mScale becomes 1.5; a later pinch from 100 down to 50 subtracts 0.5 and brings it
		// back to 1.0.
		float scale = detector.getCurrentSpan() / mFirstSpan;
		float delta = scale - mPreviousScale;
		mScale += delta;
		mPreviousScale = scale;
		
		invalidate();
		
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// onScale divides by this span, so it must be recorded before any onScale call.
		mFirstSpan = detector.getCurrentSpan();
		mPreviousScale = 1f;
		
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}
	
	/**
	 * This needs a bitmap to be set, and it builds an image of the bitmap's size with the logo as
	 * placed on screen.
	 */
	public Bitmap getPlacedLogo() {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		
		// The bitmap sits at the origin here, so no centring offset is passed.
		drawLogo(c, true, 0, 0);
		
		c.drawBitmap(mBitmap, 0, 0, null);
		
		return result;
	}
	
	private void drawLogo(Canvas canvas, boolean drawLogoBackground, int offsetX, int offsetY) {
		// The centre of the logo box after both translations; scaling and rotation pivot around
		// it.
		float cx = mLogoRect.centerX() + offsetX + mOffsetX;
		float cy = mLogoRect.centerY() + offsetY + mOffsetY;
		
		mLogoMatrix.reset();
		// Fits the view-sized drawing into the box while keeping its shape: a 1000x500 view going
		// into a 200x100 box at (100,100) is scaled by 0.2 and fills it exactly.
		mLogoMatrix.setRectToRect(mBoundsRect, mLogoRect, Matrix.ScaleToFit.CENTER);
		mLogoMatrix.postTranslate(offsetX + mOffsetX, offsetY + mOffsetY);
		// Because post operations apply after the steps before them, scaling and rotation act on
		// the box once it has been moved.
		mLogoMatrix.postScale(mScale, mScale, cx, cy);
		mLogoMatrix.postRotate(mRotation, cx, cy);
		
		if (drawLogoBackground) {
			// The white backing uses mPaint before the reset below, and the reset then lets the
			// logo draw with a default Paint.
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(mLogoRect, mPaint);
		}
		
		mPaint.reset();
		
		canvas.save();
		canvas.concat(mLogoMatrix);
		// The logo is drawn at view size, which is the space that mBoundsRect maps from.
		mLogo.drawLogo(LogoMaker.getContext(), canvas, mPaint, getWidth(), getHeight());
		canvas.restore();
	}
	
	// The logo is placed in the bounding box of the bitmap's fully transparent pixels
	private void computeLogoRect() {
		if (mBitmap != null) {
			// setEmpty sets every edge to 0, so left and top are taken from the first transparent
			// pixel; otherwise union would keep left and top at 0.
			mLogoRect.setEmpty();
			
			boolean first = true;
			
			// Pixels are read one at a time with getPixel, in rows from top to bottom.
			for (int y = 0; y < mBitmap.getHeight(); y++) {
				for (int x = 0; x < mBitmap.getWidth(); x++) {
					int pixel = mBitmap.getPixel(x, y);
					int alpha = Color.alpha(pixel);
					
					if (alpha == 0) {
						if (first) {
							mLogoRect.left = x;
							mLogoRect.top = y;
							first = false;
						}
						
						// union only widens the box: a first hit at (5,2) and a later one at (3,4)
						// give left 3, top 2, right 5 and bottom 4.
						mLogoRect.union(x, y);
					}
				}
			}
		}
	}

	public Logo getLogo() {
		return mLogo;
	}

	public void setLogo(Logo logo) {
		this.mLogo = logo;
		// The box depends only on the bitmap, but this call scans it again in full.
		computeLogoRect();
		invalidate();
	}
    	
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		// The view owns its current bitmap and recycles it when it is replaced, so callers must
		// not use the old one afterwards.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		
		// Passing null only clears the bitmap; a new bitmap resets the offset, scale and rotation
		// and recomputes the box.
		if (bitmap != null) {
			mBitmap = bitmap;		
			
			mOffsetX = 0;
			mOffsetY = 0;
			mScale = 1f;
			mRotation = 0f;
			computeLogoRect();
		}
		
		invalidate();
	}
}
