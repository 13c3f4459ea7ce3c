/*
 * Reads the app's bundled assets through the context's AssetManager: a CSV of colors,
 * property-list catalogs of fonts and image objects, and image files decoded to bitmaps. Each
 * method opens its own stream, closes it in a finally block, and returns whatever it got before a
 * caught failure. Callers therefore see an empty or partial list or map, a null bitmap or a null
 * array rather than an exception. Names taken from the catalogs are turned into asset paths by
 * joining them to their folder constants.
 */
package com.valsavik.logomaker2.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.csvreader.CsvReader;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.valsavik.logomaker2.model.Font;
import com.valsavik.logomaker2.model.ImageObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Bridge to access assets.
 */
public class AssetUtils {

    /**
     * The font and object catalogs share this file name and differ only by folder, so each is
     * opened as folder + "/" + file name, for example "objects/package.plist".
     */
    public static final String OBJECTS_PLIST_FILE = "package.plist";
    public static final String OBJECTS_ASSET_FOLDER = "objects";
    public static final String FONT_PLIST_FILE = "package.plist";
    public static final String FONTS_ASSETS_FOLDER = "fonts";

    public static List<Integer> fetchColorsFromAsset(String path, Context context) {
        List<Integer> colors = new ArrayList<>();
        InputStream stream = null;
        CsvReader reader = null;

        try {
            stream = context.getAssets().open(path);
            reader = new CsvReader(stream, Charset.forName("utf-8"));

            // Reading the headers first lets each row's components be fetched by the column names
            // r, g and b, whatever their order in the file.
            reader.readHeaders();       // scroll past header line

            while (reader.readRecord()) {
                Integer r = Integer.parseInt(reader.get("r"));
                Integer g = Integer.parseInt(reader.get("g"));
                Integer b = Integer.parseInt(reader.get("b"));

                // A row of 255, 0, 0 becomes opaque red; rows already added stay in the list if a
                // later read throws an IOException.
                colors.add(Color.rgb(r, g, b));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }

            IOUtils.closeQuietly(stream);
        }


        return colors;
    }

    /**
     * Gets fonts from plist configuration.
     *
     * @param context Parent context.
     */
    public static List<Font> fetchFontsFromAssets(Context context) {
        AssetManager manager = context.getAssets();
        List<Font> fonts = new ArrayList<>();
        InputStream stream = null;

        try {
            stream = manager.open(FONTS_ASSETS_FOLDER + "/" + FONT_PLIST_FILE);

            // The font catalog's root must be a dictionary holding a "fonts" array of dictionaries
            // with "name" and "path"; any other shape throws and is caught below, leaving the
            // fonts read so far.
            NSDictionary dict = (NSDictionary) PropertyListParser.parse(stream);

            NSArray fontNodes = (NSArray) dict.objectForKey("fonts");

            for (int j = 0; j < fontNodes.count(); j++) {
                NSDictionary cfg = (NSDictionary) fontNodes.objectAtIndex(j);

                String name = cfg.objectForKey("name").toString();
                // Catalog paths are relative to the fonts folder, so "a.ttf" becomes
                // "fonts/a.ttf".
                String path = FONTS_ASSETS_FOLDER + "/" + cfg.objectForKey("path").toString();

                fonts.add(new Font(name, path));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return fonts;
    }

    public static Map<String, List<ImageObject>> fetchObjectsFromAssets(Context context) {
        AssetManager manager = context.getAssets();
        Map<String, List<ImageObject>> objectMap = new HashMap<>();
        InputStream stream = null;

        try {
            stream = manager.open(OBJECTS_ASSET_FOLDER + "/" + OBJECTS_PLIST_FILE);

            // Unlike the font catalog, the object catalog's root is itself an array of
            // dictionaries with "category" and "path" keys.
            NSArray objNodes = (NSArray) PropertyListParser.parse(stream);

            for (int j = 0; j < objNodes.count(); j++) {
                NSDictionary objNode = (NSDictionary) objNodes.objectAtIndex(j);

                String category = objNode.objectForKey("category").toString();
                String path = objNode.objectForKey("path").toString();

                // Entries are grouped by category in catalog order, and the first entry of a
                // category creates its list.
                List<ImageObject> objects = objectMap.get(category);
                if (objects == null) {
                    objects = new ArrayList<>();
                }

                objects.add(ImageObject.newInstance(path));
                objectMap.put(category, objects);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return objectMap;
    }

    public static Bitmap fetchBitmap(Context context, ImageObject object) {
        Bitmap bitmap = null;
        AssetManager am = context.getAssets();
        InputStream stream = null;

        try {
            // The object's asset path is opened as given, with no folder prefix; a file that
            // cannot be decoded yields null from the decoder.
            stream = am.open(object.getAssetPath());
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return bitmap;
    }

    public static final String PLACE_LOGO_FOLDER = "place_logo";

    public static String[] fetchPlaceLogoItems(Context context) {
        AssetManager m = context.getAssets();
        String items[] = null;

        try {

            // The result holds the entry names of the folder, which fetchPlaceLogoImage joins back
            // onto it; it stays null when listing fails.
            items = m.list(PLACE_LOGO_FOLDER);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return items;
    }

    public static Bitmap fetchPlaceLogoImage(Context context, String filename) {
        AssetManager m = context.getAssets();
        Bitmap bitmap = null;
        InputStream stream = null;

        try {
            stream = m.open(PLACE_LOGO_FOLDER + "/" + filename);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return bitmap;
    }
}
