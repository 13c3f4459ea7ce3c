/*
 * Shows image objects grouped by category, with a list of category names and a gallery of the
 * objects in the chosen category. Categories load on a background thread from assets plus external
 * images, and the adapters are then attached back on the UI thread. Tapping a gallery item passes
 * the object and its drawable's intrinsic size to the listener set with setListener.
 */
package com.valsavik.logomaker2.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.adapters.ObjCategoriesAdapter;
import com.valsavik.logomaker2.adapters.ObjectsAdapter;
import com.valsavik.logomaker2.model.ImageObject;
import com.valsavik.logomaker2.packets.StylesManager;
import com.valsavik.logomaker2.utils.AssetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ObjectsFragment extends RoboFragment implements AdapterView.OnItemClickListener {

	@InjectView(R.id.categories_list_view)
	private ListView mCategoriesListView;
	@InjectView(R.id.objects_gallery)
	private Gallery mObjectsGallery;

	/**
	 * Maps each category name to its objects; it is filled on the loader thread and read whenever
	 * a category is tapped.
	 */
	private Map<String, List<ImageObject>> mObjects;
	private ObjectsAdapter mObjectsAdapter;
	private ObjCategoriesAdapter mCategoriesAdapter;
	private ImageView mImageView;
	private ObjectsFragmentListener mListener;

	public static ObjectsFragment newInstance() {
		return new ObjectsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.objects_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mObjectsGallery.setOnItemClickListener(this);
		mCategoriesListView.setOnItemClickListener(this);

		// Load objects and add to the object gallery
		loadCategories();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Both views share this listener, so the source view decides between switching the
		// category and reporting an object.
		if (adapterView.equals(mCategoriesListView)) {
			String category = mCategoriesAdapter.getItem(position);
			mCategoriesAdapter.selectCategory(category);
			mObjectsAdapter.setObjects(mObjects.get(category));
		} else if (mListener != null) {
			// Gallery items are taken to be ImageViews, and the drawable's intrinsic width and
			// height become the reported pixel size.
			Drawable image = ((ImageView) view).getDrawable();
			ImageObject obj = mObjectsAdapter.getItem(position);
			mListener.onImageObjectSelected(obj, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		}
	}

	private void loadCategories() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mObjects = AssetUtils.fetchObjectsFromAssets(getActivity());
				// External images are merged in after the asset ones, so a category name found in
				// both takes the external list.
				mObjects.putAll(StylesManager.getInstance().fetchExternalImages(null));

				List<String> categories = new ArrayList<String>();
				for (String cat : mObjects.keySet()) {
					categories.add(cat);
				}

				mCategoriesAdapter = new ObjCategoriesAdapter(getActivity(), categories);
				// The gallery starts on the first category in key-set order, so at least one
				// category is needed here.
				mObjectsAdapter = new ObjectsAdapter(getActivity(), mObjects.get(categories.get(0)));

				// Adapters are attached through post so that the views are touched only on the UI
				// thread.
				mObjectsGallery.post(new Runnable() {
					@Override
					public void run() {
						mObjectsGallery.setAdapter(mObjectsAdapter);
						mCategoriesListView.setAdapter(mCategoriesAdapter);
					}
				});

			}

		}).start();
	}



	public void setListener(ObjectsFragmentListener listener) {
		mListener = listener;
	}
}
