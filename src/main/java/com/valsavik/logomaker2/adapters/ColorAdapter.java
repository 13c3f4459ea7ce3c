/*
 * Shows a palette of colours, read from an asset by AssetUtils, as a list of cells, each a colour
 * swatch over a shelf background. The selected cell, tracked by EffectAdapter, gets the open-shelf
 * image, and setColorSelected finds a colour's position and moves the selection there.
 */
package com.valsavik.logomaker2.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.utils.AssetUtils;

import java.util.List;

public class ColorAdapter extends EffectAdapter {

	/*
	 * Fields
	 */

	private List<Integer> mColors;
	private LayoutInflater mInflater = null;

	/*
	 * View Holder
	 */

	private static class ViewHolder {
		public ImageView bgImageView;
		public View colorPreview;
	}

	/*
	 * Constructors
	 */

	public ColorAdapter(String palette, Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Positions in the list follow the palette's order, and the selection is stored as an
		// index into it.
		this.mColors = AssetUtils.fetchColorsFromAsset(palette, context);
	}

	public void setColorSelected(int color) {
		// The int is boxed, so indexOf matches by Integer.equals; a colour missing from the
		// palette leaves the selection unchanged.
		int index = mColors.indexOf(color);
		if (index != -1)
			selectElement(index);
	}

	@Override
	public int getCount() {
		return mColors.size();
	}

	@Override
	public Integer getItem(int position) {
		return mColors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Rows are recycled: a cell is inflated and its views cached in a ViewHolder tag only
		// once, and every bind below resets both the swatch colour and the background image.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.color_listview_cell, parent, false);

			holder = new ViewHolder();

			holder.bgImageView = (ImageView) convertView
					.findViewById(R.id.bg_image_view);
			holder.colorPreview = convertView
					.findViewById(R.id.color_preview_view);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Drawable bg = LogoMaker
				.getContext()
				.getResources()
				.getDrawable(getBackgroundImage(position));
		holder.colorPreview.setBackgroundColor(mColors.get(position));

		holder.bgImageView.setImageDrawable(bg);
		return convertView;
	}

}
