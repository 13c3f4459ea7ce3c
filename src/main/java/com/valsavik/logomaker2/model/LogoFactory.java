/*
 * Builds a Logo from a property-list template. The stream is parsed as an array of dictionaries,
 * and each dictionary becomes either an ImageElement or a TextElement, shifted by a fixed offset.
 * Numbers are read from the string form of each value, and colour channels given as fractions are
 * scaled to 0–255. An entry that fails to parse is left out while the rest are kept. A stream that
 * cannot be parsed as an array yields null rather than an empty Logo.
 */
package com.valsavik.logomaker2.model;

import android.graphics.Color;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.valsavik.logomaker2.utils.NumberUtils;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class LogoFactory {

    /**
     * Added to every template coordinate after truncation, so a currX of 12.5 becomes an element x
     * of 12 + 200 = 212.
     */
    public static final int X_OFFSET = 200;
    public static final int Y_OFFSET = 200;

    public static Logo fromTemplate(InputStream input) {

        NSArray root = null;
        try {
            // The cast sits inside the try, so a root that is not an array is caught like a parse
            // error, and the method returns null.
            root = (NSArray) PropertyListParser.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logo template = null;

        if (root != null) {
            // Templates write fractions with a dot, so they are parsed in the US format whatever
            // the device locale. One instance is reused for every entry.
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            template = new Logo();

            int elementsCount = root.count();
            for (int i = 0; i < elementsCount; i++) {
                LogoElement element = null;
                // Each entry must be a dictionary; any other type throws ClassCastException here,
                // and that exception is not caught.
                NSDictionary dict = (NSDictionary) root.objectAtIndex(i);

                NSObject imageName = dict.objectForKey("imageName");
                NSObject logoText = dict.objectForKey("logoText");

                // A non-empty imageName with no text makes an image. A non-empty logoText makes
                // text even when an image is also named. An entry with neither adds nothing.
                if ((imageName != null) && (!StringUtils.isEmpty(imageName.toString())) &&
                        (logoText == null || StringUtils.isEmpty(logoText.toString()))) {

                    try {
                        Number currX = nf.parse(dict.objectForKey("currX").toString());
                        Number currY = nf.parse(dict.objectForKey("currY").toString());

                        Number imageScale = nf.parse(dict.objectForKey("imageScale").toString());
                        Number imageRotation = nf.parse(dict.objectForKey("imageRotation").toString());

                        String packagePrefix = "${DEFAULT_PACKAGE}/";
                        // Only the prefix is removed; the remainder is passed to
                        // ImageObject.newInstance as the image key.
                        String imageHash = imageName.toString().replace(packagePrefix, "");
                        ImageObject imgObj = ImageObject.newInstance(imageHash);

                        ImageElement imgElement = new ImageElement();
                        imgElement.setObject(imgObj);
                        // intValue truncates the parsed coordinate before the offset is added.
                        imgElement.setX(currX.intValue() + X_OFFSET);
                        imgElement.setY(currY.intValue() + Y_OFFSET);
                        // The template's scale is handed to the element unchanged.
                        imgElement.onScale(imageScale.floatValue());
                        imgElement.setRotation(imageRotation.floatValue());

                        element = imgElement;

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else if ((logoText != null) && (!StringUtils.isEmpty(logoText.toString()))) {
                    try {

                        Number currX = nf.parse(dict.objectForKey("currX").toString());
                        Number currY = nf.parse(dict.objectForKey("currY").toString());

                        Number textArcRadius = nf.parse(dict.objectForKey("arcRadius").toString());

                        Number logoRed = nf.parse(dict.objectForKey("logoRed").toString());
                        Number logoGreen = nf.parse(dict.objectForKey("logoGreen").toString());
                        Number logoBlue = nf.parse(dict.objectForKey("logoBlue").toString());

                        nf.parse(dict.objectForKey("gradientBeginRed").toString());
                        nf.parse(dict.objectForKey("gradientBeginGreen").toString());
                        nf.parse(dict.objectForKey("gradientBeginBlue").toString());

                        nf.parse(dict.objectForKey("gradientEndRed").toString());
                        nf.parse(dict.objectForKey("gradientEndGreen").toString());
                        nf.parse(dict.objectForKey("gradientEndBlue").toString());

                        String fontName = dict.objectForKey("logoFont").toString();
                        // The font file is looked up under fonts/ by the same name, so a logoFont
                        // of X gives fonts/X.ttf.
                        Font font = new Font(fontName, "fonts/" + fontName + ".ttf");

                        Number logoShadowOffsetX = nf.parse(dict.objectForKey("logoShadowOffsetX").toString());
                        Number logoShadowOffsetY = nf.parse(dict.objectForKey("logoShadowOffsetY").toString());
                        Number logoShadowDarkness = nf.parse(dict.objectForKey("logoShadowDarkness").toString());

                        Number blur = nf.parse(dict.objectForKey("blur").toString());
                        Number blurRed = nf.parse(dict.objectForKey("blurRed").toString());
                        Number blurGreen = nf.parse(dict.objectForKey("blurGreen").toString());
                        Number blurBlue = nf.parse(dict.objectForKey("blurBlue").toString());

                        Number outline = nf.parse(dict.objectForKey("outline").toString());
                        Number outlineRed = nf.parse(dict.objectForKey("outlineRed").toString());
                        Number outlineGreen = nf.parse(dict.objectForKey("outlineGreen").toString());
                        Number outlineBlue = nf.parse(dict.objectForKey("outlineBlue").toString());

                        Number outline2 = nf.parse(dict.objectForKey("outline2").toString());
                        Number outlineRed2 = nf.parse(dict.objectForKey("outlineRed2").toString());
                        Number outlineGreen2 = nf.parse(dict.objectForKey("outlineGreen2").toString());
                        Number outlineBlue2 = nf.parse(dict.objectForKey("outlineBlue2").toString());

                        Number textRotation = nf.parse(dict.objectForKey("textRotation").toString());

                        // The shadow darkness, passed through NumberUtils.map, becomes the shadow
                        // alpha set further down.
                        int enhancedAlpha = NumberUtils.map(logoShadowDarkness.floatValue(), 0, 255);

                        TextElement textElement = new TextElement();
                        textElement.setFont(font);
                        textElement.setX(currX.intValue() + X_OFFSET);
                        textElement.setY(currY.intValue() + Y_OFFSET);

                        // arcRadius becomes the height of the curve's control point in
                        // TextElement; zero keeps the text on a straight baseline.
                        textElement.setTextArc(textArcRadius.intValue());
                        textElement.setContent(logoText.toString());
                        // Channels are fractions of 255: a logoRed of 0.5 gives (int) 127.5 = 127.
                        textElement.setTextColor(Color.rgb((int) (logoRed.doubleValue() * 255), (int) (logoGreen.doubleValue() * 255),
                                (int) (logoBlue.doubleValue() * 255)));

                        // Shadow offsets are truncated to whole pixels before they are stored.
                        textElement.setShadowDx(logoShadowOffsetX.intValue());
                        textElement.setShadowDy(logoShadowOffsetY.intValue());
                        textElement.setShadowOpacity(enhancedAlpha);

                        // outline and its channels feed the inner border, and outline2 feeds the
                        // outer border, matching TextElement's two stroke passes.
                        textElement.setInnerBorderColor(Color.rgb((int) (outlineRed.doubleValue() * 255),
                                (int) (outlineGreen.doubleValue() * 255), (int) (outlineBlue.doubleValue() * 255)));
                        textElement.setInnerBorderWidth(outline.intValue());

                        textElement.setOuterBorderColor(Color.rgb((int) (outlineRed2.doubleValue() * 255),
                                (int) (outlineGreen2.doubleValue() * 255), (int) (outlineBlue2.doubleValue() * 255)));
                        textElement.setOuterBorderWidth(outline2.intValue());

                        textElement.setGlowColor(Color.rgb((int) (blurRed.doubleValue() * 255),
                                (int) (blurGreen.doubleValue() * 255), (int) (blurBlue.doubleValue() * 255)));
                        // blur becomes the glow radius, and its colour comes from the blur
                        // channels set just above.
                        textElement.setGlowRadius(blur.floatValue());

                        textElement.setRotation(textRotation.floatValue());

                        element = textElement;

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (element != null) {
                    template.addElement(element);
                }
            }
        }

        // Null only when the root could not be parsed; an array with no usable entries gives an
        // empty Logo.
        return template;
    }
}
