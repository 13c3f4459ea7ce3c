/*
 * Lists the whole-number sizes from a minimum up to but excluding a maximum as text cells, with
 * the chosen size highlighted through EffectAdapter. A row's position and its size differ by the
 * minimum.
 */
package com.valsavik.logomaker2.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.R;

public class SizeAdapter extends EffectAdapter {

	/*
	 * View Holder
	 */

	private static class ViewHolder {
		public TextView textView;
		public ImageView bgImageView;
	}
	
	/*
	 * Fields
	 */
	
	private int mMinSize;
	private int mMaxSize;
	
	@Inject
	private LayoutInflater mInflater;
	
	/*
	 * Constructors
	 */
	
	public SizeAdapter(Context context, int minSize, int maxSize) {
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mMinSize = minSize;
		this.mMaxSize = maxSize;
	}
	
	/*
	 * Getters and Setters
	 */
	
	public void setSizeSelected(int size) {
		// The upper bound is exclusive to match getCount: with min 10 and max 20, size 13 selects
		// position 3, and 20 is ignored.
		if (size >= mMinSize && size < mMaxSize) {
			selectElement(size - mMinSize);
		}
	}
	
	/*
	 * BaseAdapter implementation
	 */

	@Override
	public int getCount() {
		// For example min 10 and max 20 give 10 rows, positions 0 to 9 holding sizes 10 to 19.
		return mMaxSize - mMinSize;
	}

	@Override
	public Integer getItem(int position) {
		return position + mMinSize;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.text_listview_cell, parent, false);
			
			holder.textView = (TextView) convertView.findViewById(R.id.size_text_view);
			holder.bgImageView = (ImageView) convertView.findViewById(R.id.bg_image_view);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Drawable bg = LogoMaker.getContext().getResources()
				.getDrawable(getBackgroundImage(position));
		
		holder.textView.setText(String.valueOf(getItem(position)));
		holder.bgImageView.setImageDrawable(bg);

		return convertView;
	}
}
