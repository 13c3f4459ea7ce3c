/*
 * Draws a logo element whose pixels come from its ImageObject, loaded lazily on first draw and
 * held in a transient field so they are not serialized. The first successful load also sets the
 * element's width and height to the bitmap size. setupHitRect then grows that box by the scale
 * factor around the element's centre, matching the scaled drawing done in draw.
 */
package com.valsavik.logomaker2.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImageElement extends LogoElement {

    private static final long serialVersionUID = 321312312L;

    protected ImageObject object;

    /**
     * Not serialized, so it is null after deserialization and the next draw reloads it.
     */
    private transient Bitmap mBitmap;

    private transient RectF mBitmapBounds;

    @Override
    public void onScale(float scale) {
        this.scaleFactor = scale;
    }

    @Override
    public void draw(Context context, Canvas canvas, Paint paint, int canvasWidth, int canvasHeight) {
        // A failed load leaves the field null, so nothing is drawn and the load is retried on the
        // next call.
        if (mBitmap == null) {
           mBitmap = object.loadBitmap();
           if (mBitmap == null) {
               return;
           }

            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
        }

        if (mBitmapBounds == null) {
            mBitmapBounds = new RectF();
        }

        paint.setAntiAlias(true);


        // Rotation and scale pivot on the element's centre; save and restore keep them from
        // carrying into later elements on the same canvas. Without effects the bitmap is drawn
        // plain.
        if(applyEffects) {
            canvas.save();
            canvas.rotate(rotation, x + width / 2, y + height / 2);
            canvas.scale(scaleFactor, scaleFactor, x + width / 2, y + height / 2);
            canvas.drawBitmap(mBitmap, x, y, paint);
            canvas.restore();
        } else {
            canvas.drawBitmap(mBitmap, x, y, paint);
        }
    }

    /**
     * Expands the rect by half the size change on each side. Example: width 100 at x 0 with scale
     * 1.5 gives a change of 50 and a rect from -25 to 125, the same span that scaling the canvas
     * about the centre produces.
     */
    @Override
    public void setupHitRect(RectF rect) {
        float widthChange = width * (scaleFactor - 1);
        float heightChange = height * (scaleFactor - 1);

        float hitWidth = width + widthChange / 2;
        float hitHeight = height + heightChange / 2;

        rect.set(
                x - widthChange / 2,
                y - heightChange / 2,
                x + hitWidth,
                y + hitHeight);
    }

    private void loadBitmap(Context context) {

        if(object == null) {
            throw new IllegalStateException("ImageObject can't be null when drawing");
        }

        AssetManager assetMngr = context.getAssets();

        InputStream is = null;

        try {
            is = assetMngr.open(object.getAssetPath());
            mBitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    public ImageObject getObject() {
        return object;
    }

    public void setObject(ImageObject object) {
        this.object = object;
    }

    @Override
    public float getScaleFactor() {

        return scaleFactor;
    }

    @Override
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
