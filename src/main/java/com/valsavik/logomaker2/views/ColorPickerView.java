/*
 * A RelativeLayout with no behaviour of its own; it can only be created by inflating it from XML.
 */
package com.valsavik.logomaker2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ColorPickerView extends RelativeLayout {

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
