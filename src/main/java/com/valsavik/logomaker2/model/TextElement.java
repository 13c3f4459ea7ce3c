/*
 * Draws one line of text with stacked effects onto a Canvas and reports its hit rectangle. draw
 * measures the text with the caller's paint at the scaled size. It then paints glow, outer border,
 * inner border and shadow as separate passes, and finally the fill, so each later pass lands on
 * top of the earlier ones. The passes share one scratch Paint, copied from the caller's paint and
 * stripped of its shader, and all of them go through drawTextLayer, which applies rotation, letter
 * spacing and the optional arc. The fill is a plain colour, a vertical gradient or a clipped
 * bitmap. setImageUri and createGradient each switch the other fill off, and setTextColor switches
 * both off.
 */
package com.valsavik.logomaker2.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;

import com.valsavik.logomaker2.LogoMaker;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
* A basic text entry with associated effects
*/
public class TextElement extends LogoElement {

    private static final int DEFAULT_SHADOW_OPACITY = 150;
    private static final int DEFAULT_TEXT_SIZE = 40;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    /**
     * Blur radius of the drop shadow; only the shadow's offsets and opacity vary.
     */
    private static final float SHADOW_BLUR = 1.0f;
    private static final long serialVersionUID = 996848390L;

    /**
     * The transient helpers are created on first use whenever they are null, so none needs to
     * survive serialization. mPaint is the scratch paint that every effect pass resets and copies
     * from the caller's paint.
     */
    private transient Paint mPaint;
    private transient PorterDuffXfermode mPorterDuff;
    private transient Path mTextPath;
    private transient RectF mTextRect;
    private transient Rect mTextBounds;
    private transient Bitmap mTextImage;
    private transient BitmapShader mBitmapShader;
    private transient Matrix mMatrix;
    /**
     * Characters of content, filled by setContent and used to build the spaced text.
     */
    private transient char[] contentChars;
    private transient LinearGradient mGradient;

    protected String content;
    protected int textSize = DEFAULT_TEXT_SIZE;
    protected int textColor = DEFAULT_TEXT_COLOR;
    protected int shadowOpacity = DEFAULT_SHADOW_OPACITY;
    protected int shadowRadius;
    protected float shadowDx;
    protected float shadowDy;
    protected float glowRadius;
    protected int glowColor;
    protected int innerBorderWidth;
    protected int innerBorderColor;
    protected int outerBorderWidth;
    protected int outerBorderColor;
    protected Font font;
    /**
     * Number of spaces inserted after each character; zero or less draws the text unchanged.
     */
    protected int letterSpacing;
    /**
     * Height of the arc's control point above the baseline. Zero draws straight text, a positive
     * value bends the text upward and a negative one bends it downward.
     */
    protected int textArc;
    /**
     * A colour of 0 counts as unset in createGradient, so fully transparent black cannot be a
     * gradient stop.
     */
    protected int gradientStartColor;
    protected int gradientEndColor;
    protected String imageUri;
    protected boolean drawGradient;
    protected boolean drawBitmap;

    /**
     * Restores default settings
     */
    public void restoreDefaults() {
        textColor = Color.BLACK;
        textSize = DEFAULT_TEXT_SIZE;
        shadowOpacity = DEFAULT_SHADOW_OPACITY;
        font = null;
        drawBitmap = false;
        drawGradient = false;
        shadowRadius = 0;
        shadowDx = 0f;
        shadowDy = 0f;
        glowRadius = 0f;
        // Follows the text colour just reset, so the glow becomes black.
        glowColor = textColor;
        letterSpacing = 0;
        shadowOpacity = DEFAULT_SHADOW_OPACITY;
        innerBorderWidth = 0;
        innerBorderColor = 0;
        outerBorderWidth = 0;
        outerBorderColor = 0;
        gradientStartColor = 0;
        gradientEndColor = 0;
        textArc = 0;
        mGradient = null;
        mBitmapShader = null;
        // The loaded bitmap is recycled and dropped, so a later bitmap fill reloads it from
        // imageUri.
        if (mTextImage != null) {
            mTextImage.recycle();
            mTextImage = null;
        }
    }

    @Override
    public void onScale(float scale) {
        // Only stored here; draw turns the scale into a larger text size instead of scaling the
        // canvas.
        scaleFactor = scale;
    }

    @Override
    public void draw(Context context, Canvas canvas, Paint defaultPaint,
                     int width, int height) {
        // Null content draws nothing and leaves width and height as they were after the last draw.
        if (content != null) {

            if (mTextBounds == null) {
                mTextBounds = new Rect();
            }

            if (mPaint == null) {
                mPaint = new Paint();
            }

            String text = this.content;
            if (letterSpacing > 0) {
                text = getSpacedText();
            }

             /* Extra text size caused by the current scale */
            int scaledTextSize = (int) (textSize * (scaleFactor - 1));

            /* Get new text rect */
            defaultPaint.setColor(textColor);
            defaultPaint.setAntiAlias(true);
            // The final size is textSize × scaleFactor: 40 at scale 1.5 gives 40 + 20 = 60, and a
            // scale below 1 makes the text smaller.
            defaultPaint.setTextSize(textSize + scaledTextSize);
            defaultPaint.setTextAlign(Paint.Align.LEFT);
            defaultPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            setTextFont(context, font, defaultPaint);
            // The bounds are measured on the possibly spaced text with the final font and size.
            // They set width and height, and later size the gradient, place the bitmap and shape
            // the arc.
            defaultPaint.getTextBounds(text, 0, text.length(), mTextBounds);

            setWidth(mTextBounds.width());
            setHeight(mTextBounds.height());

            // x centres the measured width. y sets the baseline so the midpoint of ascent and
            // descent sits at the centre: with height 400, ascent −30 and descent 8, y = 200 + 11
            // = 211.
            if (drawCentered) {
                x = (width / 2) - (mTextBounds.width() / 2);
                y = (int) (height / 2 - ((defaultPaint.ascent() + defaultPaint.descent()) / 2));
            }

            // Set on the caller's paint before the effect passes. Each pass copies that paint but
            // clears the shader, so only the final fill uses the gradient.
            setGradientFill(defaultPaint);
            defaultPaint.setColor(textColor);

            /* Glow layer */
            if (glowRadius > 0) {
                // Drawn first, so every later layer sits on top of the glow.
                drawGlow(canvas, defaultPaint);
            }

            /* Outline layers */
            if (outerBorderWidth > 0) {
                // The outer ring comes before the inner stroke, so the inner border lands over it.
                drawOuterBorder(canvas, defaultPaint);
            }
            if (innerBorderWidth > 0) {
                drawInnerBorder(canvas, defaultPaint);
            }

            // The shadow is a full text pass of its own, and the fill drawn next covers all of it
            // except the offset part.
            setShadowLayer(canvas, defaultPaint);

            /* Draw bitmap */
            if (drawBitmap && (textArc == 0)) {

                if (mTextPath == null) {
                    mTextPath = new Path();
                }

                // The canvas is rotated once here. With applyEffects false, drawTextLayer skips
                // its own rotation, and applyEffects is set back to true afterwards.
                applyEffects = false;

                canvas.save();
                // The glyph outline at the unrotated position becomes the clip. The rotation then
                // applies to both the clip and the bitmap drawn inside it.
                defaultPaint.getTextPath(text, 0, text.length(), x, y, mTextPath);
                canvas.rotate(rotation, x + this.width / 2, y - this.height / 2);
                canvas.clipPath(mTextPath);
                setBitmapFill(canvas, mPaint);
                // Once the bitmap has filled the clipped glyphs, the text pass itself is drawn
                // transparent.
                defaultPaint.setColor(Color.TRANSPARENT);
                drawTextLayer(x, y, canvas, defaultPaint);
                canvas.restore();

                applyEffects = true;

            } else {
                // Arced text with a bitmap also takes this branch; drawTextLayer then puts the
                // bitmap on the paint as a shader.
                drawTextLayer(x, y, canvas, defaultPaint);
            }
        }
    }

    @Override
    public boolean requiresLayer() {
        // The outer border erases its middle band with a CLEAR transfer mode, so it asks for a
        // separate layer.
        return outerBorderWidth > 0;
    }

    @Override
    public void setupHitRect(RectF rect) {

        if (mMatrix == null) {
            mMatrix = new Matrix();
        }

        // The box runs from one text height above the baseline to one text height below it. For
        // example, x 100, y 200, width 80 and height 30 give (100, 170, 180, 230).
        rect.set(x, y - height, x + width, y + height);
        mMatrix.reset();
        // Rotating about the box centre and then mapping gives the axis-aligned bounds of the
        // rotated box.
        mMatrix.setRotate(rotation, rect.centerX(), rect.centerY());
        mMatrix.mapRect(rect);
    }

    /**
     *  Enables the gradient fill once both colours are set and the text has been measured.
     *  The gradient itself is built on draw.
     */
    private void createGradient() {

        // mTextBounds stays null until the first draw, so colours set before then do not turn the
        // gradient on.
        if (gradientStartColor == 0 || gradientEndColor == 0 || mTextBounds == null) {
            return;
        }

        drawGradient = true;
        // Gradient and bitmap fills exclude each other; turning one on clears the other.
        drawBitmap = false;
    }

    private void drawTextLayer(int x, int y, Canvas canvas, Paint inputPaint) {
        // Spacing is applied again here because the effect passes call this method directly.
        String text = this.content;
        if (letterSpacing > 0) {
            text = getSpacedText();
        }
        canvas.save();
        if (applyEffects) {
            // Rotation pivots on the centre of the text box above the baseline, using the width
            // and height from the last measurement.
            canvas.rotate(rotation, this.width / 2 + x, y - height / 2);
        }
        if (textArc == 0) {
            canvas.drawText(text, x, y, inputPaint);
        } else {
            if (mTextPath == null) {
                mTextPath = new Path();
            }
            if (mTextRect == null) {
                mTextRect = new RectF();
            }
            mTextPath.reset();
            // Padding for stroked borders: twice (inner + outer) when there is an outer border,
            // otherwise the inner width.
            float newWidth = innerBorderWidth;
            if (outerBorderWidth > 0) {
                newWidth = (innerBorderWidth + outerBorderWidth) * 2;
            }
            // The curve runs from x to x + bounds width + 2 × padding. With width 100, inner 2 and
            // outer 3, the padding is 10, the end is x + 120, and the control point is at x + 55,
            // y − textArc.
            float newX = x + (mTextBounds.width() + newWidth) + newWidth;
            float midX = x + ((mTextBounds.width() + newWidth)) / 2;
            float controlY = y - textArc;
            mTextPath.moveTo(x, y);
            mTextPath.quadTo(midX, controlY, newX, y);
            if (drawBitmap) {
                loadBitmap();
                if (mTextImage != null) {
                    // A fresh shader is built on every call, clamping the bitmap's edge pixels
                    // beyond its size.
                    BitmapShader textureShader = new BitmapShader(mTextImage,
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    inputPaint.setShader(textureShader);
                }
            }
            // The horizontal offset shifts the first glyph along the curve by the padding.
            canvas.drawTextOnPath(text, mTextPath, newWidth, 0, inputPaint);
        }
        canvas.restore();
    }

    private void setTextFont(Context context, Font f, Paint defaultPaint) {
        if (f != null) {
            // The font supplies its own Typeface; a null font falls back to the default.
            defaultPaint.setTypeface(f.createTypeface());
        } else {
            defaultPaint.setTypeface(Typeface.DEFAULT);
        }
    }

    private void setGradientFill(Paint defaultPaint) {
        if (drawGradient) {
            // The gradient runs vertically from the start colour at the baseline to the end colour
            // at the top of the bounds. It is rebuilt on each draw so it follows x and y.
            mGradient = new LinearGradient(x, y, x,
                    y - mTextBounds.height(), gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
            defaultPaint.setShader(mGradient);

        } else if (!drawBitmap) {
            // Clears any shader left on the caller's paint, unless a bitmap fill is on.
            defaultPaint.setShader(null);
        }
    }

    private void setBitmapFill(Canvas canvas, Paint defaultPaint) {

        if (drawBitmap) {

            loadBitmap();

            if (mTextImage != null) {
                // The bitmap is centred horizontally over the text, and its bottom sits half a
                // text height below the baseline.
                int bx = x + ((mTextBounds.width() / 2) - (mTextImage.getWidth() / 2));
                int by = y + ((mTextBounds.height() / 2) - mTextImage.getHeight());
                canvas.drawBitmap(mTextImage, bx, by, defaultPaint);
            }

        } else if (!drawGradient) {
            defaultPaint.setShader(null);
        }
    }

    private void loadBitmap() {

        // Loaded once and kept. A failed load leaves it null, so the next draw tries again.
        if (mTextImage == null) {

            Context context = LogoMaker.getContext();
            InputStream is = null;

            try {
                is = context.getContentResolver().openInputStream(Uri.parse(imageUri));
                mTextImage = BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // closeQuietly also accepts the null stream left behind when opening fails.
                IOUtils.closeQuietly(is);
            }
        }
    }

    private void setShadowLayer(Canvas canvas, Paint defaultPaint) {

        // A shadow is drawn only for a non-zero offset; opacity alone does not produce one.
        if (shadowDx != 0f || shadowDy != 0f) {
            // The shadow is black, with shadowOpacity (0–255) as its alpha.
            int color = Color.argb(shadowOpacity, 0, 0, 0);
            mPaint.reset();
            mPaint.set(defaultPaint);
            // The shader is cleared so a gradient or bitmap does not colour the shadow pass.
            mPaint.setShader(null);
            mPaint.setShadowLayer(SHADOW_BLUR, shadowDx, shadowDy, color);
            drawTextLayer(x, y, canvas, mPaint);
        }
    }

    private void drawGlow(Canvas canvas, Paint defaultPaint) {

        mPaint.reset();
        mPaint.set(defaultPaint);
        mPaint.setShader(null);
        // A glow is a shadow with zero offset, so it spreads evenly by glowRadius in glowColor.
        mPaint.setShadowLayer(glowRadius, 0, 0, glowColor);
        drawTextLayer(x, y, canvas, mPaint);
    }

    private void drawOuterBorder(Canvas canvas, Paint defaultPaint) {

        if (mPorterDuff == null) {
            mPorterDuff = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        }

        float strokeWidth = innerBorderWidth + outerBorderWidth;

        mPaint.reset();
        mPaint.set(defaultPaint);
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setColor(outerBorderColor);
        // The first pass strokes at 2 × (inner + outer) in the outer colour; inner 2 and outer 3
        // give a 10 px stroke.
        mPaint.setStrokeWidth(strokeWidth * 2);
        drawTextLayer(x, y, canvas, mPaint);

        mPaint.setColor(Color.WHITE);
        // The second pass erases a 5 px stroke down the middle. That leaves outer-colour bands 2.5
        // to 5 px from each side of the glyph edge.
        mPaint.setXfermode(mPorterDuff);
        mPaint.setStrokeWidth(strokeWidth);
        drawTextLayer(x, y, canvas, mPaint);
        // The transfer mode is reset so later uses of mPaint draw normally.
        mPaint.setXfermode(null);
    }

    private void drawInnerBorder(Canvas canvas, Paint defaultPaint) {
        mPaint.reset();
        mPaint.set(defaultPaint);
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(innerBorderColor);
        // Centred on the glyph edges and drawn after the outer ring, so it sits on top of the
        // ring.
        mPaint.setStrokeWidth(innerBorderWidth);
        drawTextLayer(x, y, canvas, mPaint);
    }

    private void getContentChars() {
        int l = content.length();
        contentChars = new char[l];
        content.getChars(0, l, contentChars, 0);
    }

    private String getSpacedText() {
        String spacedText = "";
        if (contentChars == null) {
            getContentChars();
        }
        for (char c : contentChars) {
            // Each character, the last one included, is followed by letterSpacing spaces: "AB"
            // with spacing 2 gives "A  B  ".
            spacedText += c;
            for (int s = 0; s < letterSpacing; s++) {
                spacedText += " ";
            }
        }
        return spacedText;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof TextElement) {
            TextElement t = (TextElement) o;
            // Equality looks only at content and text colour, so elements that differ in position
            // or effects still compare equal.
            if (StringUtils.equals(t.getContent(), this.getContent()) && t.getTextColor() == this.getTextColor()) {
                equals = true;
            }
        }
        return equals;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // Keeps the cached characters in step with content.
        if (content != null) {
            getContentChars();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        // Any change of colour switches off both the gradient and the bitmap fill; setting the
        // same colour keeps them.
        if (textColor != this.textColor) {
            this.textColor = textColor;
            drawGradient = false;
            drawBitmap = false;
        }
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public int getInnerBorderWidth() {
        return innerBorderWidth;
    }

    public void setInnerBorderWidth(int innerBorderWidth) {
        this.innerBorderWidth = innerBorderWidth;
    }

    public int getOuterBorderWidth() {
        return outerBorderWidth;
    }

    public void setOuterBorderWidth(int outerBorderWidth) {
        this.outerBorderWidth = outerBorderWidth;
    }

    public int getInnerBorderColor() {
        return innerBorderColor;
    }

    public void setInnerBorderColor(int innerBorderColor) {
        this.innerBorderColor = innerBorderColor;
    }

    public int getOuterBorderColor() {
        return outerBorderColor;
    }

    public void setOuterBorderColor(int outerBorderColor) {
        this.outerBorderColor = outerBorderColor;
    }

    public float getGlowRadius() {
        return glowRadius;
    }

    public void setGlowRadius(float glowRadius) {
        this.glowRadius = glowRadius;
    }

    public int getGlowColor() {
        return glowColor;
    }

    public void setGlowColor(int glowColor) {
        this.glowColor = glowColor;
    }

    public int getTextArc() {
        return textArc;
    }

    public void setTextArc(int textArc) {
        this.textArc = textArc;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public void setGradientStartColor(int gradientStartColor) {
        this.gradientStartColor = gradientStartColor;
        // Tries to turn the gradient on, subject to the checks in createGradient.
        createGradient();
    }

    public int getGradientEndColor() {
        return gradientEndColor;
    }

    public void setGradientEndColor(int gradientEndColor) {
        this.gradientEndColor = gradientEndColor;
        createGradient();
    }

    public boolean isDrawGradient() {
        return drawGradient;
    }

    public void setDrawGradient(boolean drawGradient) {
        // Sets the flag directly, without createGradient's checks and without clearing drawBitmap.
        this.drawGradient = drawGradient;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
        // Turns the bitmap fill on and the gradient fill off.
        this.drawBitmap = true;
        this.drawGradient = false;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

}
