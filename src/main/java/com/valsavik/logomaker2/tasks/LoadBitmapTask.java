package com.valsavik.logomaker2.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A simple async task for loading bitmaps.
 */
public class LoadBitmapTask extends AsyncTask<InputStream, Void, Bitmap> {

    private ImageView mContainer;
    private InputStream mStream;
    private boolean mDontScale;

    /**
     * The container supplies the target size for sampling; the stream is closed in onPostExecute.
     */
    public LoadBitmapTask(ImageView container, InputStream stream) {
        mContainer = container;
        mStream = stream;
    }

    /**
     * Does nothing when there is no stream, so onPostExecute never runs and nothing is closed
     * here.
     */
    public void start() {
        if (mStream != null) {
            execute(mStream);
        }
    }

    @Override
    protected Bitmap doInBackground(InputStream... params) {
        Bitmap bitmap = null;
        if (mStream != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();

            // The first pass only fills outWidth and outHeight and allocates no pixels.
            if (!mDontScale) {
                // The bounds pass reads the stream, so it is rewound to here for the full decode;
                // a stream that cannot rewind is buffered first.
                if (!mStream.markSupported()) {
                    mStream = new BufferedInputStream(mStream);
                }
                mStream.mark(Integer.MAX_VALUE);
                options.inJustDecodeBounds = true;                          // decode bounds.
                BitmapFactory.decodeStream(mStream, null, options);    // bounds only
                options.inJustDecodeBounds = false;                         // decode full image
                try {
                    mStream.reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // calculate size
                options.inSampleSize = calculateSample(options.outWidth, options.outHeight);
            }

            bitmap = BitmapFactory.decodeStream(mStream, null, options);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap from a failed decode is still passed on to the container.
        if (mContainer != null) {
            mContainer.setImageBitmap(bitmap);
        }
        IOUtils.closeQuietly(mStream);
    }

    public void setSkipScaling(boolean skip) {
        mDontScale = skip;
    }

    /**
     * Uses the container's laid-out size. A 2000x1000 image in a 500x500 view gives ratios 4 and
     * 2, and the smaller one, 2, is used. A container not laid out yet has no size to sample to.
     */
    private int calculateSample(int width, int height) {
        int sample = 1;
        int reqWidth = mContainer.getWidth();
        int reqHeight = mContainer.getHeight();

        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            sample = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return sample;
    }
}
