/*
 * Names the categories of text styling, from size and colour to gradient.
 */
package com.valsavik.logomaker2.model;

public enum TextEffect {
    SizeAndColor,
    Font,
    Shadow,
    Glow,
    Outline,
    DoubleOutline,
    LetterSpacing,
    TextPath,
    Gradient
}
