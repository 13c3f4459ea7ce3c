/*
 * Base state and drawing contract shared by every logo part. Subclasses implement draw, onScale
 * and setupHitRect over the position, size, rotation and scale held here, and ask for a separate
 * drawing layer by overriding requiresLayer. Being Serializable lets an element travel as an
 * Intent extra, as the text entry screen returns a TextElement in EXTRA_TEXT_ELEMENT. The two
 * preview flags are set through setters only; there are no getters, so only subclasses read them.
 */
package com.valsavik.logomaker2.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * One drawable part of a Logo. x and y place it on the canvas, width and height are its measured
 * size, rotation is in degrees and the scale factor starts at 1. Gson reads these fields by name
 * from template JSON.
 */
public abstract class LogoElement implements Serializable {

    /**
     * Kept fixed so serialized elements stay readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 4417254128031157061L;

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected float rotation;
    /**
     * A factor, not a size: the value 1 leaves width and height as they were measured.
     */
    protected float scaleFactor = 1f;
    /**
     * Off for previews, which draw the element without rotation.
     */
    protected boolean applyEffects = true;
    /**
     * Set for previews, which centre the element on the canvas instead of using x and y.
     */
    protected boolean drawCentered;

    /**
     * The canvas size is passed in so that an element drawn centred can place itself without
     * holding the canvas.
     */
    public abstract void draw(Context context, Canvas canvas, Paint paint, int canvasWidth, int canvasHeight);

    public abstract void onScale(float scale);

    /**
     * Sets rect to the area in which a touch selects this element.
     */
    public abstract void setupHitRect(RectF rect);

    /**
     * True when the element must be drawn on a layer of its own before it joins the logo.
     */
    public boolean requiresLayer() {
        // By default an element draws straight onto the logo canvas; subclasses override this only
        // when they need a layer.
        return false;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setApplyEffects(boolean applyEffects) {
        this.applyEffects = applyEffects;
    }

    public void setDrawCentered(boolean drawCentered) {
        this.drawCentered = drawCentered;
    }
}
