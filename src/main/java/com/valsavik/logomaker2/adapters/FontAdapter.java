/*
 * Lists fonts, each row drawn in its own typeface, with one highlighted as selected through
 * EffectAdapter. The constructor starts a worker that gathers bundled asset fonts followed by
 * external fonts from StylesManager, then posts them to a handler on the constructing thread,
 * which appends them, re-applies the remembered selection and refreshes the list. Until that
 * message arrives the list is empty.
 */
package com.valsavik.logomaker2.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.model.Font;
import com.valsavik.logomaker2.packets.StylesManager;
import com.valsavik.logomaker2.utils.AssetUtils;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends EffectAdapter {

	/*
	 * View Holder
	 */

	private static class ViewHolder {
		TextView textView;
		ImageView bgImageView;
	}

	/*
	 * Fields
	 */

	private List<Font> mFonts = new ArrayList<Font>();
	/**
	 * Kept apart from the selected index so a selection made before loading can be applied once
	 * the fonts arrive.
	 */
	private Font mFontSelected;

	private AssetManager mAssetManager;
	private LayoutInflater mInflater = null;

	/*
	 * Constructors
	 */

	public FontAdapter(Context context) {
		mAssetManager = context.getAssets();

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Created on the constructing thread, so the fonts are added and the list refreshed there
		// and not on the worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Appends rather than replaces; asset fonts come first, so their positions come
				// before the external ones.
				mFonts.addAll((List<Font>) msg.obj);
				// Running the lookup again turns a font chosen before loading into a position.
				setFontSelected(mFontSelected);
				notifyDataSetChanged();
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				StylesManager manager = StylesManager.getInstance();
				
				List<Font> assetFonts = AssetUtils.fetchFontsFromAssets(context);
				// Both fetches run on the worker, off the constructing thread.
				List<Font> externalFonts = manager.fetchExternalFonts(null);
				
				List<Font> fonts = new ArrayList<Font>(assetFonts);
				fonts.addAll(externalFonts);
				
				handler.sendMessage(handler.obtainMessage(0, fonts));
			}
		}).start();
	}

	/*
	 * Getters and Setters
	 */

	public void setFontSelected(Font font) {
		// This matches by Font.equals. Before loading finishes the list is empty, so the font is
		// kept and selected once the list has loaded.
		mFontSelected = font;
		int index = mFonts.indexOf(font);

		if (index != -1) {
			selectElement(index);
		}
	}

	/*
	 * BaseAdapter implemantation.
	 */

	@Override
	public int getCount() {
		return mFonts.size();
	}

	@Override
	public Font getItem(int position) {
		// Returns null only while the list is empty; a position past the end of a loaded list
		// still throws from List.get.
		return mFonts.size() > 0 ? mFonts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.text_listview_cell,
					parent, false);

			holder = new ViewHolder();

			holder.bgImageView = (ImageView) convertView
					.findViewById(R.id.bg_image_view);
			holder.textView = (TextView) convertView
					.findViewById(R.id.size_text_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Drawable bg = LogoMaker.getContext().getResources()
				.getDrawable(getBackgroundImage(position));
		Font font = this.getItem(position);
		// A new Typeface is created on every bind, recycled rows included.
		Typeface typeface = font.createTypeface();

		// Fixes the text to one line tall so row height does not depend on the length of the font
		// name.
		holder.textView.setLines(1);
		holder.textView.setTypeface(typeface);
		holder.textView.setText(font.getFontName());

		holder.bgImageView.setImageDrawable(bg);

		return convertView;
	}
}
