/*
 * Checks the logo model without the editor. It covers building logos from plist templates,
 * including number parsing that ignores the locale and the skipping of bad entries, and drawing a
 * layered outline again at a larger canvas size. It also covers the defaults of a text made from a
 * string and a JSON export read back with its layout recentred. The helpers assemble template XML
 * in memory and feed it to the factory as a stream.
 */
package com.valsavik.logomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.valsavik.logomaker2.model.ImageElement;
import com.valsavik.logomaker2.model.ImageObject;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.model.LogoElementFactory;
import com.valsavik.logomaker2.model.LogoFactory;
import com.valsavik.logomaker2.model.TextElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ModelTest extends AppTestBase {

    /**
     * Builds one plist dict from alternating keys and values, each value as a string, so the
     * argument count must be even or the loop indexes past the array.
     */
    private static String dict(String... keysAndValues) {
        StringBuilder s = new StringBuilder("<dict>");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            s.append("<key>").append(keysAndValues[i]).append("</key><string>").append(keysAndValues[i + 1]).append("</string>");
        }
        return s.append("</dict>").toString();
    }

    private static Logo fromTemplate(String... dicts) {
        // Wraps the dicts in a plist array, the form the factory reads; a plist without the array
        // gives null, as the last assertion shows.
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>"
                + String.join("", dicts) + "</array></plist>";
        return LogoFactory.fromTemplate(new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(String currX) {
        // A complete text entry that varies only in currX, so an unreadable x can be tested on its
        // own.
        return dict("logoText", "Shop", "currX", currX, "currY", "20", "arcRadius", "15",
                "logoRed", "1", "logoGreen", "0.5", "logoBlue", "0",
                "gradientBeginRed", "0", "gradientBeginGreen", "0", "gradientBeginBlue", "0",
                "gradientEndRed", "0", "gradientEndGreen", "0", "gradientEndBlue", "0",
                "logoFont", "DejaVuSansMono", "logoShadowOffsetX", "3", "logoShadowOffsetY", "4",
                "logoShadowDarkness", "0.5", "blur", "6", "blurRed", "0", "blurGreen", "1", "blurBlue", "0",
                "outline", "2", "outlineRed", "0", "outlineGreen", "0", "outlineBlue", "1",
                "outline2", "3", "outlineRed2", "1", "outlineGreen2", "0", "outlineBlue2", "0",
                "textRotation", "30");
    }

    @Test
    public void fromTemplateBuildsTextAndImageElements() {
        // Four entries go in: an image, a valid text, a text with an unreadable x, and an entry
        // with empty image and text names; only the first two become elements.
        Logo logo = fromTemplate(
                dict("imageName", "${DEFAULT_PACKAGE}/objects/shapes/circle.png", "currX", "10", "currY", "5",
                        "imageScale", "2", "imageRotation", "45"),
                text("100"),
                text("not a number"),
                dict("imageName", "", "logoText", ""));
        assertEquals(2, logo.elementCount());

        ImageElement image = (ImageElement) logo.getElements().get(0);
        // The ${DEFAULT_PACKAGE}/ prefix is dropped from the image name, which leaves the asset
        // path.
        assertEquals("objects/shapes/circle.png", image.getObject().getAssetPath());
        // Template positions are shifted by the factory's X and Y offsets.
        assertEquals(10 + LogoFactory.X_OFFSET, image.getX());
        assertEquals(5 + LogoFactory.Y_OFFSET, image.getY());
        assertEquals(2f, image.getScaleFactor(), 0);
        assertEquals(45f, image.getRotation(), 0);

        TextElement text = (TextElement) logo.getElements().get(1);
        assertEquals("Shop", text.getContent());
        assertEquals(100 + LogoFactory.X_OFFSET, text.getX());
        // Colour fractions are scaled to 0 to 255 and truncated: red 1 gives 255, green 0.5 gives
        // 127 and blue 0 gives 0.
        assertEquals(Color.rgb(255, 127, 0), text.getTextColor());
        assertEquals("fonts/DejaVuSansMono.ttf", text.getFont().getAssetsPath());
        assertEquals(15, text.getTextArc());
        assertEquals(3f, text.getShadowDx(), 0);
        assertEquals(4f, text.getShadowDy(), 0);
        // A shadow darkness of 0.5 becomes an opacity of 127 in the same way.
        assertEquals(127, text.getShadowOpacity());
        // The blur channels 0, 1, 0 give pure green, outline 0, 0, 1 gives the blue inner border
        // of width 2, and outline2 1, 0, 0 gives the red outer border of width 3.
        assertEquals(Color.rgb(0, 255, 0), text.getGlowColor());
        assertEquals(6f, text.getGlowRadius(), 0);
        assertEquals(Color.BLUE, text.getInnerBorderColor());
        assertEquals(2, text.getInnerBorderWidth());
        assertEquals(Color.RED, text.getOuterBorderColor());
        assertEquals(3, text.getOuterBorderWidth());
        assertEquals(30f, text.getRotation(), 0);

        assertNull(LogoFactory.fromTemplate(new ByteArrayInputStream("<plist><dict/></plist>".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void templateFractionsReadTheSameInACommaLocale() {
        Locale locale = Locale.getDefault();
        // A German locale uses a comma as its decimal separator, yet "0.5" must still read as a
        // half; the old default is restored in finally so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            TextElement text = (TextElement) fromTemplate(text("100")).getElements().get(0);
            assertEquals(Color.rgb(255, 127, 0), text.getTextColor());
            assertEquals(127, text.getShadowOpacity());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A double outline draws on a layer, which must grow with the canvas, as when the screen turns.
     */
    @Test
    public void aLayeredElementShowsWhenTheLogoIsDrawnLarger() {
        Logo logo = new Logo();
        TextElement text = (TextElement) LogoElementFactory.fromText("Wide");
        // The text sits at (150, 250), outside the first 100 by 100 canvas, and that first drawing
        // creates the layer at the small size.
        text.setX(150);
        text.setY(250);
        text.setOuterBorderWidth(3);
        text.setOuterBorderColor(Color.RED);
        logo.addElement(text);
        Context context = RuntimeEnvironment.getApplication();
        logo.drawLogo(context, new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), new Paint(), 100, 100);

        Bitmap large = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        logo.drawLogo(context, new Canvas(large), new Paint(), 320, 470);
        // On the 320 by 470 canvas the black text shows as more than 50 black pixels only if the
        // layer has grown.
        assertTrue(TextScreens.count(large, Color.BLACK) > 50);
    }

    @Test
    public void fromTextMakesBlackText() {
        TextElement text = (TextElement) LogoElementFactory.fromText("Name");
        assertEquals("Name", text.getContent());
        assertEquals(Color.BLACK, text.getTextColor());
        // A text made from a string is black with size 40.
        assertEquals(40, text.getTextSize());
    }

    @Test
    public void exportToJsonThenFromJsonGivesTheSameElements() throws Exception {
        Logo logo = new Logo();
        TextElement text = (TextElement) LogoElementFactory.fromText("Round trip");
        text.setX(700);
        text.setY(500);
        text.setTextColor(Color.RED);
        text.setShadowDx(5);
        logo.addElement(text);
        ImageElement image = new ImageElement();
        image.setObject(ImageObject.newInstance("objects/badges/diamond.png"));
        image.setX(640);
        image.setY(300);
        image.setRotation(15);
        logo.addElement(image);

        // The export goes to the external storage directory under the given name and returns that
        // file.
        File file = logo.exportToJson("round_trip.json");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "round_trip.json"), file);
        Logo back = Logo.fromJson(new JSONArray(FileUtils.readFileToString(file, StandardCharsets.UTF_8)));

        assertEquals(2, back.elementCount());
        TextElement textBack = (TextElement) back.getElements().get(0);
        // equals holds even though the positions read back differ, as the next checks show.
        assertTrue(text.equals(textBack));
        assertEquals(5f, textBack.getShadowDx(), 0);
        // fromJson centres the 1280 x 800 layout on this 320 x 470 screen.
        assertEquals(700 - 480, textBack.getX());
        // The shifts are half the size differences: (1280 − 320) / 2 = 480 and (800 − 470) / 2 =
        // 165.
        assertEquals(500 - 165, textBack.getY());
        ImageElement imageBack = (ImageElement) back.getElements().get(1);
        assertEquals("objects/badges/diamond.png", imageBack.getObject().getAssetPath());
        assertEquals(15f, imageBack.getRotation(), 0);
        // The image gets the same x shift of 480.
        assertEquals(640 - 480, imageBack.getX());
    }
}
