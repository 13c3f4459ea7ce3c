/*
 * Feeds image objects to a Gallery as fixed 100-by-100 AsyncImageView cells, each loading its
 * bitmap from the object's stream. The object list can be replaced with setObjects, which ignores
 * null.
 */
package com.valsavik.logomaker2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.valsavik.logomaker2.model.ImageObject;
import com.valsavik.logomaker2.views.AsyncImageView;

import java.io.InputStream;
import java.util.List;

public class ObjectsAdapter extends BaseAdapter {
	
	/*
	 * Constants 
	 */
	
	private static final int IMAGE_VIEW_WIDTH = 100;
	private static final int IMAGE_VIEW_HEIGHT = 100;
	
	/*
	 * Fields
	 */
	
	private Context mContext;
	
	private List<ImageObject> mObjects;

	/*
	 * Constructors
	 */
	
	public ObjectsAdapter(Context context, List<ImageObject> objects) {
		this.mContext = context;
		this.mObjects = objects;
	}
	
	/*
	 * Getters and Setters 
	 */
	
	public void setObjects(List<ImageObject> objects) {
		if (objects != null) {
			mObjects = objects;
			notifyDataSetChanged();
		}
	}
	
	/*
	 * BaseAdapter implemantation.
	 */
	
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public ImageObject getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// No layout is inflated, so the recycled view is the image view itself.
		AsyncImageView imageView = (AsyncImageView) convertView;

		if (imageView == null) {
			// Gallery.LayoutParams takes pixels, so cells are 100 px square whatever the screen
			// density.
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					IMAGE_VIEW_WIDTH, IMAGE_VIEW_HEIGHT);

			imageView = new AsyncImageView(mContext);
			imageView.setLayoutParams(params);
		}

		// Clearing first keeps a recycled cell from showing the previous object's image while the
		// new one loads, or when the object has no stream.
		imageView.setImageBitmap(null);

		ImageObject img = getItem(position);
		InputStream stream = img.getBitmapStream();

		if (stream != null) {
			// Skip-scale is set for each object before loading, since a recycled view may carry
			// the previous object's setting.
			imageView.setSkipScale(img.isExternal());
			imageView.loadBitmap(stream);
		}

		return imageView;
	}
}
