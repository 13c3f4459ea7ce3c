/*
 * Builds logo elements with default settings; text elements start with the given content and black
 * text.
 */
package com.valsavik.logomaker2.model;

import android.graphics.Color;

import java.io.File;

public class LogoElementFactory {

    private static final String DEFAULT_TYPEFACE = "Droid Serif";
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    /**
     * Only content and colour are set here; other TextElement fields keep whatever defaults that
     * class gives them.
     */
    public static LogoElement fromText(String text) {
        TextElement textElement = new TextElement();
        textElement.setContent(text);
        textElement.setTextColor(DEFAULT_TEXT_COLOR);

        return textElement;
    }

    public static LogoElement fromImage(File imageFile) {
        throw new UnsupportedOperationException();
    }
}
