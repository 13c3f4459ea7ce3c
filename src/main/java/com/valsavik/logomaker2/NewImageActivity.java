/*
 * Lets the user choose an image for a logo, either from the built-in objects fragment or by taking
 * or picking a photo. The choice goes back to the caller as an ImageElement sized to the image.
 * Both paths end in finishWithElement, which adds the element to the launching intent and returns
 * it as the result. Leaving any other way returns the cancelled result set during creation.
 */
package com.valsavik.logomaker2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valsavik.logomaker2.fragments.ObjectsFragment;
import com.valsavik.logomaker2.fragments.ObjectsFragmentListener;
import com.valsavik.logomaker2.model.ImageElement;
import com.valsavik.logomaker2.model.ImageObject;

import java.io.File;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Provides a UI for picking an image
 */
@ContentView(R.layout.new_image_activity)
public class NewImageActivity extends LogoMakerActivity implements ObjectsFragmentListener, View.OnClickListener {

    /**
     * These indexes must match the item positions in R.array.image_options.
     */
    private static final int OPTION_TAKE_PHOTO = 0;
    private static final int OPTION_CHOOSE_PHOTO = 1;
    /**
     * Callers read the returned ImageElement from the result intent under this key.
     */
    public static final String EXTRA_IMAGE_ELEMENT = "image_object";
    @InjectView(R.id.take_photo_btn) private ImageButton mPhotoBtn;
    @InjectView(R.id.preview_image_view) private ImageView mImageView;

    /* (non-Javadoc)
     * @see roboguice.activity.RoboFragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On restore the fragment manager re-attaches the saved fragment, so one is added only
        // when there is none; adding again would stack a second copy.
        ObjectsFragment objectsFragment = (ObjectsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.categories_fragment_container);
        if (objectsFragment == null) {
            objectsFragment = ObjectsFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.categories_fragment_container, objectsFragment)
                    .commit();
        }
        // Default to a cancelled result
        setResult(RESULT_CANCELED);

        // The listener is set whether the fragment is new or re-attached, so either one reports to
        // this instance.
        objectsFragment.setListener(this);
        mPhotoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(R.array.image_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case OPTION_TAKE_PHOTO:
                    takePhoto();
                    break;
                case OPTION_CHOOSE_PHOTO:
                    pickImage();
                    break;
                }
            }
        });

        builder.show();
    }

    @Override
    protected void onImageSelected(Uri url) {
        // Only the file path is used. This works because the base class always passes file Uris:
        // either the local copy of a picked image or the camera's file.
        String path = new File(url.getPath()).getAbsolutePath();
        ImageObject object = ImageObject.newInstance(url);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Decoding only the bounds reads the dimensions without loading pixels. If decoding fails,
        // BitmapFactory sets outWidth and outHeight to -1, and those values go into the element.
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, bitmapOptions);
        ImageElement element = new ImageElement();
        element.setObject(object);
        element.setWidth(bitmapOptions.outWidth);
        element.setHeight(bitmapOptions.outHeight);

        finishWithElement(element);
    }

    @Override
    public void onImageObjectSelected(ImageObject object, int width, int height) {
        // The fragment supplies the dimensions itself, so no decode is needed here.
        ImageElement element = new ImageElement();
        element.setObject(object);
        element.setWidth(width);
        element.setHeight(height);
        finishWithElement(element);
    }

    private void finishWithElement(ImageElement element) {
        // The launching intent is reused as the result, so the caller's own extras come back
        // alongside the element.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_IMAGE_ELEMENT, element);
        setResult(RESULT_OK, intent);
        finish();
    }
}
