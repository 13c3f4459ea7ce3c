/*
 * Shows category names as text cells on a shelf background, with one highlighted through
 * EffectAdapter's selected index. The list can be swapped with setCategories, and selectCategory
 * moves the highlight to a named category.
 */
package com.valsavik.logomaker2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.R;

import java.util.List;

public class ObjCategoriesAdapter extends EffectAdapter {

	/*
	 * View Holder
	 */

	private static class ViewHolder {
		public TextView categoryTextView;
		public ImageView bgImageView;
	}

	/*
	 * Fields
	 */

	private List<String> mCategories;
	private LayoutInflater mInflater = null;

	/*
	 * Constructors
	 */

	public ObjCategoriesAdapter(Context context, List<String> categories) {
		// The list is held as given, not copied, so the caller's later changes show on the next
		// refresh.
		this.mCategories = categories;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * Getters and Setters
	 */

	public void setCategories(List<String> categories) {
		// Null is ignored and the old list kept. The selected index is not reset, so the same
		// position stays highlighted in the new list, or no row is highlighted if that position is
		// now out of range.
		if (categories != null) {
			this.mCategories = categories;
			notifyDataSetChanged();
		}
	}

	public void selectCategory(String category) {
		
		// Matches by String.equals: with duplicates the first match wins, and an unknown name
		// leaves the selection as it was.
		int index = mCategories.indexOf(category);
		
		if (index != -1) {
			selectElement(index);
		}
	}

	/*
	 * BaseAdapter implementation
	 */

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public String getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.text_listview_cell,
					parent, false);

			// Set once per inflated cell, replacing any background the layout gives the cell's
			// root view.
			convertView.setBackgroundColor(Color.TRANSPARENT);

			// Uses the same cell layout as the size list, so the name goes into the view with id
			// size_text_view.
			holder.categoryTextView = (TextView) convertView
					.findViewById(R.id.size_text_view);
			holder.bgImageView = (ImageView) convertView
					.findViewById(R.id.bg_image_view);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Drawable bg = LogoMaker.getContext().getResources()
				.getDrawable(getBackgroundImage(position));

		holder.categoryTextView.setText(getItem(position));
		holder.bgImageView.setImageDrawable(bg);

		return convertView;
	}
}
