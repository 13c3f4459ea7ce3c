/*
 * Draws one LogoElement on a transparent background, centred and without effects, sized to fill
 * the whole view.
 */
package com.valsavik.logomaker2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valsavik.logomaker2.model.LogoElement;

public class ElementPreviewView extends View {
	protected LogoElement element;
	private Paint mPaint = new Paint();

	public ElementPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		
		if (element != null) {
			// Resetting the shared Paint stops settings left by the previous draw from carrying
			// over into this one.
			mPaint.reset();
			element.setApplyEffects(false);
			element.draw(getContext(), canvas, mPaint, getWidth(), getHeight());
		}
	}

	public LogoElement getElement() {
		return element;
	}

	public void setElement(LogoElement element) {
		// The element must be non-null because it is marked as centred before it is stored;
		// invalidate() then schedules a redraw with it.
		element.setDrawCentered(true);
		this.element = element;
		invalidate();
	}	
}
