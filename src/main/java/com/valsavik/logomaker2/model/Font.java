/*
 * Describes a font that can be turned into an Android Typeface, either from an asset path read
 * through the app-wide context or from a file path on the device. createTypeface picks the source
 * at call time from whichever path is set, so changing the paths later changes what it returns.
 * The isExternal flag is stored but not consulted there.
 */
package com.valsavik.logomaker2.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.valsavik.logomaker2.LogoMaker;

import java.io.Serializable;

public class Font implements Serializable {

    protected String fontName;

    protected String assetsPath;

    protected String externalPath;

    protected boolean isExternal;

    public Font(String fontName, String assetsPath) {
        this.fontName = fontName;
        this.assetsPath = assetsPath;
    }

    /**
     * The asset path wins when both paths are set; with neither set, the platform default typeface
     * is returned rather than null.
     */
    public Typeface createTypeface() {
        Typeface typeface;
        if(assetsPath != null) {
            Context context = LogoMaker.getContext();
            AssetManager manager = context.getAssets();
            typeface = Typeface.createFromAsset(manager, assetsPath);
        } else if (externalPath != null) {
            typeface = Typeface.createFromFile(externalPath);
        } else {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    /**
     * Only the font name and assets path are compared, not the external path or flag, so two
     * external fonts with the same name are equal.
     */
    @Override
    public boolean equals(Object o) {
        // External fonts have no assets path
        return o instanceof Font && fontName.equals(((Font) o).getFontName())
                && (assetsPath == null ? ((Font) o).getAssetsPath() == null : assetsPath.equals(((Font) o).getAssetsPath()));
    }
}
