/*
 * Base for list adapters that highlight one row: it keeps the selected position and picks the
 * open-shelf drawable for that row.
 */
package com.valsavik.logomaker2.adapters;

import android.widget.BaseAdapter;

import com.valsavik.logomaker2.R;

public abstract class EffectAdapter extends BaseAdapter {

	protected int selectedElement = 0;

	/**
	 * Out-of-range positions are ignored, so the previous index stays selected.
	 */
	public void selectElement(int pos) {
		if (pos >= 0 && pos < getCount()) {
			selectedElement = pos;
			notifyDataSetChanged();
		}
	}

	protected int getBackgroundImage(int position) {
		return position == selectedElement ? R.drawable.shelf_open
				: R.drawable.shelf;
	}

}
