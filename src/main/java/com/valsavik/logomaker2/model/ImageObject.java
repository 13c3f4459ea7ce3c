/*
 * Refers to an image either by an asset path inside the app or by a content URI, and opens or
 * decodes it through the app-wide context. Both getBitmapStream and loadBitmap check the asset
 * path first and fall back to the URI, so an object with both set reads the asset. I/O failures
 * are printed and turn into a null result rather than an exception.
 */
package com.valsavik.logomaker2.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valsavik.logomaker2.LogoMaker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.io.IOUtils;

public class ImageObject implements Serializable{

    private static final long serialVersionUID = 1887312904465269560L;

    /**
     * Kept as text and parsed back into a Uri on each read.
     */
    protected String uri;

    protected String assetPath;

    protected Bitmap bitmap;

    /**
     * Stored only; nothing in this class reads it to choose a source.
     */
    private boolean mIsExternal;

    public static ImageObject newInstance(String assetPath) {
        ImageObject image = new ImageObject();
        image.setAssetPath(assetPath);

        return image;
    }

    /**
     * Only the URI is set, so readers fall through to the content resolver branch.
     */
    public static ImageObject newInstance(Uri uri) {
        ImageObject image = new ImageObject();
        image.setUri(uri.toString());

        return image;
    }

    /**
     * The caller owns the returned stream and must close it. The result is null when neither
     * source is set or opening fails.
     */
    public InputStream getBitmapStream() {
        InputStream inputStream = null;
        Context context = LogoMaker.getContext();
        if(assetPath != null) {
            AssetManager assetMngr = context.getAssets();
            try {
                inputStream = assetMngr.open(assetPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (uri != null) {
            ContentResolver contentResolver = LogoMaker.getContext().getContentResolver();
            try {
                inputStream = contentResolver.openInputStream(Uri.parse(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        return inputStream;
    }

    /**
     * Unlike getBitmapStream, this closes the stream in every case. The result is null when
     * neither source is set, opening fails, or the data cannot be decoded.
     */
    public Bitmap loadBitmap() {
        Bitmap result = null;
        Context context = LogoMaker.getContext();
        if(assetPath != null) {
            AssetManager assetMngr = context.getAssets();
            InputStream is = null;
            try {
                is = assetMngr.open(assetPath);
                result = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        } else if (uri != null) {
            InputStream is = null;
            ContentResolver resolver = LogoMaker.getContext().getContentResolver();
            try {
                is = resolver.openInputStream(Uri.parse(uri));
                result = BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }

        }
        return result;
    }

    public void setIsExternal(boolean isExternal) {
        mIsExternal = isExternal;
    }

    public boolean isExternal() {
        return mIsExternal;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
