package com.valsavik.logomaker2.fragments;

import com.valsavik.logomaker2.model.ImageObject;

/**
 * Receives object choices from ObjectsFragment, along with the drawable's intrinsic size.
 */
public interface ObjectsFragmentListener {
	/**
	 * Notifies that a new {@link ImageObject} was selected by the user
	 * 
	 * @param imageObj the {@link ImageObject} selected by the user
	 * @param width the width of the image, in pixels
	 * @param height the height of the image, in pixels
	 */
	void onImageObjectSelected(ImageObject imageObj, int width, int height);
}
