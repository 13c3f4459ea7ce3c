package com.valsavik.logomaker2.fragments;

import com.valsavik.logomaker2.model.Font;

/**
 * Receives the values chosen in EditEffectFragment. Paired callbacks always carry both values, the
 * one not changed included. The inner border belongs to Outline and the outer one to
 * DoubleOutline. onShadowChanged gets a dx and dy between -30 and 30, both zero for no shadow, and
 * the opacity bar's raw progress.
 */
public interface EditEffectListener {

    /**
     * Invoked when the size and color attributes were changed.
     *
     * @param selectedColor new selected color.
     * @param selectedSize  new selected size.
     */
    void onColorSizeChanged(int selectedColor, int selectedSize);

    /**
     * Invoked when the font was changed.
     *
     * @param selectedFont new selected font.
     */
    void onFontChanged(Font selectedFont);

    /**
     * Invoked when the glow was changed.
     *
     * @param radius
     * @param selectedColor
     */
    void onGlowChanged(int radius, int selectedColor);

    /**
     * Invoked when the outline effect was changed.
     *
     * @param selectedSize
     * @param selectedColor
     */
    void onInnerBorderChanged(int selectedSize, int selectedColor);

    /**
     * Invoked when the outline effect was changed.
     *
     * @param selectedSize
     * @param selectedColor
     */
    void onOuterBorderChanged(int selectedSize, int selectedColor);

    /**
     * Invoked when the spacing was changed.
     *
     * @param letterSpacing
     */
    void onLetterSpacingChanged(int letterSpacing);

    /**
     * Invoked when the arc value was changed.
     *
     * @param textArc
     */
    void onArcValueChanged(int textArc);

    /**
     * Invoked when the gradient attributes were changed.
     *
     * @param startColor new selected color.
     * @param endColor  new end color.
     */
    void onGradientChanged(int startColor, int endColor);

    /**
     * Invoked when the shadow values were changed.
     *
     * @param dx
     * @param dy
     * @param opacity
     */
    void onShadowChanged(float dx, float dy, int opacity);

}
