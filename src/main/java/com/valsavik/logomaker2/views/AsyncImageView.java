package com.valsavik.logomaker2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valsavik.logomaker2.tasks.LoadBitmapTask;

import java.io.InputStream;

/**
 *<p>
 * This View takes an InputStream and loads the bitmap onto itself. 
 * The bitmap is loaded by a {@link LoadBitmapTask}.
 * </p>
 *
 */
public class AsyncImageView extends ImageView {
	protected boolean skipScale;
	
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AsyncImageView(Context context) {
		super(context);
	}
	
	/**
	 * loads the bitmap from the given stream by starting a {@link LoadBitmapTask}
	 * @param in Stream to be read
	 */
	public void loadBitmap(InputStream in) {
		LoadBitmapTask loadTask = new LoadBitmapTask(this, in);
		// The flag is handed to the task when the load starts, so changing skipScale later does
		// not affect a load already running.
		loadTask.setSkipScaling(skipScale);
		loadTask.start();
	}

	public boolean isSkipScale() {
		return skipScale;
	}

	public void setSkipScale(boolean skipScale) {
		this.skipScale = skipScale;
	}
}
