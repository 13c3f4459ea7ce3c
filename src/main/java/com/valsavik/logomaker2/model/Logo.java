/*
 * Holds an ordered list of logo elements and renders, hit-tests, reorders, saves and exports them.
 * List order is paint order: drawLogo paints from the first element to the last, and hitTest
 * searches from the last back, so the element drawn on top is the one picked. drawLogo also
 * records the canvas size, which exportToFile reuses to size its bitmap, so exporting needs an
 * earlier draw. Templates come in through fromJson and go out through exportToJson, using the same
 * "type" field that holds each element's class name.
 */
package com.valsavik.logomaker2.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Environment;

import com.google.gson.Gson;
import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.utils.EnvironmentUtils;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logo implements Serializable {

    private static final long serialVersionUID = 6529685098267757690L;

    private static final boolean DRAW_DEBUG_SHAPES = false;

    protected List<LogoElement> elements = new ArrayList<LogoElement>();

    protected String fileName;

    /**
     * Set by drawLogo; both stay zero until the first draw.
     */
    private transient int mWidth, mHeight;

    private transient Canvas mCacheCanvas;

    /**
     * Offscreen bitmap shared by every element that needs its own layer, reused across draws while
     * the canvas size stays the same.
     */
    private transient Bitmap mLayerCache;

    private transient RectF mHitRect;

    private transient Paint mDebugPaint;

    /**
     * Size of the design space the template coordinates are written for; fromJson shifts its
     * centre onto the screen centre.
     */
    private static final int ORIGINAL_WIDTH = 1280;

    private static final int ORIGINAL_HEIGHT = 800;

    private static final int DEBUG_FILL_COLOR = 0xff0000ff;

    public static Logo fromJson(JSONArray json) {
        Context context = LogoMaker.getContext();

        // Example: a 1080x1920 screen gives halves 540 and 960 and offsets 100 and -560, so an
        // element at (300, 400) lands at (200, 960).
        int halfWidth = EnvironmentUtils.getScreenWidth(context)/ 2;
        int halfHeight = EnvironmentUtils.getScreenHeight(context) / 2;
        int xOffset = ORIGINAL_WIDTH/ 2 - halfWidth;
        int yOffset = ORIGINAL_HEIGHT / 2 - halfHeight;

        Logo logo = new Logo();

        Gson gson = new Gson();

        LogoElement element;

        for(int i = 0; i < json.length(); i ++) {
            try {
                JSONObject jsonObj = json.getJSONObject(i);

                // The type field must be a fully qualified element class name; Gson then fills
                // that class from the same object's other fields.
                String classType = jsonObj.getString ("type");
                Class<? extends LogoElement> elementClass = (Class<? extends LogoElement>) Class.forName(classType);
                element = gson.fromJson(jsonObj.toString(),elementClass);

            } catch (JSONException e) {
                // Any bad entry aborts the whole template instead of skipping it.
                throw new RuntimeException("Malformed json in one of the templates");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Invalid class detected, please correct the name");
            }

            if(element != null) {
                element.setX(element.getX() - xOffset);
                element.setY(element.getY() - yOffset);
                logo.addElement(element);
            }

        }

        return logo;
    }

    public void save() {
        // An empty logo is not persisted.
        if(elements.size() > 0) {
            PersistenceManager.getInstance().saveLogo(this);
        }
    }

    /**
     * Writes to the external storage root and returns the file, or null if any element fails to
     * convert or the file cannot be written.
     */
    public File exportToJson(String filename)  {
        File sdCard = Environment.getExternalStorageDirectory();
        File logoFile = new File(sdCard, filename);
        Gson gson = new Gson();
        JSONArray logo = new JSONArray();

        for(LogoElement element : elements) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(gson.toJson(element));
                // Class.toString gives the word class and a space before the name; stripping both
                // leaves the qualified name that fromJson passes to Class.forName.
                jsonObj.put("type", element.getClass().toString().replace("class","").replace(" ", ""));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            logo.put(jsonObj);
        }

        Writer writer = null;
        OutputStream os = null;

        try{
            os = new FileOutputStream(logoFile);
            writer = new PrintWriter(os);
            writer.write(logo.toString());
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
            logoFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            logoFile = null;
        } finally {
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(os);
        }

        return logoFile;
    }

    public boolean exportToFile(File logoFile) {
        boolean result = true;
        // mWidth and mHeight come from the last drawLogo call. With no earlier draw they are zero,
        // and Bitmap.createBitmap rejects that size with an IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Context context = LogoMaker.getContext();
        Paint paint = new Paint();
        drawLogo(context, canvas, paint, mWidth, mHeight);

        OutputStream os = null;
        try{
            os = new FileOutputStream(logoFile);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
            result = false;
        } finally {
            IOUtils.closeQuietly(os);
            // The bitmap is recycled even on failure, since it is local and not returned.
            bitmap.recycle();
        }

        return result;
    }

    public int elementCount() {
        return elements.size();
    }

    public void addElement(LogoElement element) {
        elements.add(element);
    }

    /**
     * Index 0 is painted first, so the item ends up behind every other element.
     */
    public void moveItemToBack(LogoElement item) {
        if(item != null) {
            elements.remove(item);
            elements.add(0, item);
        }
    }

    public void moveItemToFront(LogoElement item) {
        final int count = elements.size();
        // With one element or none there is nothing to reorder.
        if(item != null && count > 1) {
            elements.remove(item);
            elements.add(item);
        }
    }

    public void removeAllObjects() {
        elements.clear();
    }

    public boolean removeElement(LogoElement element) {
        return elements.remove(element);
    }

    public void drawLogo(Context context, Canvas canvas, Paint paint, int canvasWidth, int canvasHeight) {
        if(mHitRect == null) {
            mHitRect = new RectF();
        }
        mWidth = canvasWidth;
        mHeight = canvasHeight;
        // Each element is forced into effects-on, non-centred mode before drawing, whatever the
        // caller set earlier.
        for(LogoElement element : elements) {
            element.setApplyEffects(true);
            element.setDrawCentered(false);
            if(!element.requiresLayer()) {
                element.draw(context, canvas, paint, canvasWidth, canvasHeight);
            } else {
                // Created by the first canvas that needs a layer, and again when the canvas size
                // changes.
                if(mLayerCache == null || mLayerCache.getWidth() != canvasWidth || mLayerCache.getHeight() != canvasHeight) {
                    mLayerCache = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                    mCacheCanvas = null;
                }

                if(mCacheCanvas == null) {
                    mCacheCanvas = new Canvas(mLayerCache);
                }

                // Cleared every time because the layer is shared; otherwise pixels from the
                // previous layered element would be composited again.
                mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                //Effects are applied directly to the bitmap
                element.draw(context, mCacheCanvas, paint, canvasWidth, canvasHeight);
                canvas.drawBitmap(mLayerCache, 0, 0, null);
            }

            // Resets the paint so settings made by one element do not carry into the next.
            paint.reset();
        }
    }

    public LogoElement hitTest(int xPos, int yPos) {
        LogoElement hit = null;

        if(mHitRect == null) {
            mHitRect = new RectF();
        }

        final int len = elements.size();
        // Starts after the last element and walks backward, so the front-most match wins. Returns
        // null when no rect contains the point.
        for(ListIterator<LogoElement> it = elements.listIterator(len); it.hasPrevious();) {
            LogoElement element = it.previous();
            element.setupHitRect(mHitRect);
            if(mHitRect.contains(xPos, yPos)) {
                hit = element;
                break;
            }
        }

        return hit;
    }

    public String toXml() {
        throw new RuntimeException("Not implemented");
    }

    public List<LogoElement> getElements() {
        return elements;
    }

    public void setElements(List<LogoElement> elements) {
        this.elements = elements;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
