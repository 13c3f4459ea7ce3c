/*
 * Central access point for style packets. It lists packets from the expansion manifest (or, on the
 * deprecated path, a remote JSON endpoint), starts their downloads through DownloadManager,
 * records where each packet was unpacked, and scans unpacked folders for images and fonts declared
 * in plist files. Each download is tracked both in an in-memory map and in a preferences file
 * keyed by download id, so DownloadReceiver can map a finished download to its packet even after a
 * process restart. Unpacked locations go into a second preferences file keyed by purchase id,
 * which isPacketDownloaded reads.
 */
package com.valsavik.logomaker2.packets;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.model.Font;
import com.valsavik.logomaker2.model.ImageObject;
import com.valsavik.logomaker2.obb.ObbException;
import com.valsavik.logomaker2.obb.ObbManager;
import com.valsavik.logomaker2.utils.EnvironmentUtils;
import com.valsavik.logomaker2.utils.PersistenceManager;
import com.valsavik.logomaker2.utils.RequestManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StylesManager
{
    private static final String BASE_URL = "http://packets.example";

    /**
     * Preferences file that maps a purchase id to the absolute folder where that packet was
     * unpacked.
     */
    private static final String PREFS_NAME = "external_styles";

    /**
     * Preferences file that maps a download id, as a decimal string, to the packet as JSON.
     */
    private static final String DOWNLOADS_PREFS_NAME = "packet_downloads";

    private Gson mGson;

    /**
     * Maps DownloadManager id to packet metadata. Each entry is saved in preferences too, so a
     * download that ends after the process restarted still finds its packet.
     */
    private Map<Long, Packet> mDownloads;

    /**
     * Created lazily on the first call, and every later call returns the same instance with the
     * same download map.
     */
    public static StylesManager getInstance()
    {
        if (mSharedInstance == null)
            mSharedInstance = new StylesManager();
        return mSharedInstance;
    }
    private static StylesManager mSharedInstance;


    private StylesManager()
    {
        mGson = new Gson();
        mDownloads = new HashMap<Long, Packet>();
    }

    /**
     * Asks the server which packets this app version may use and answers through the listener,
     * which may be null.
     */
    @Deprecated
    public void fetchAvailablePackets(final StylesManagerListener listener)
    {
        final Context context = LogoMaker.getContext();
        int versionCode = EnvironmentUtils.getVersionCode(context);
        // For example, version code 12 gives BASE_URL +
        // "/get-packets?app_version=12&device=android".
        String requestUrl = BASE_URL + "/get-packets?app_version=" + versionCode + "&device=android";

        JsonArrayRequest packetsRequest = new JsonArrayRequest(requestUrl,
                new Response.Listener<JSONArray>()
                {
                    public void onResponse(JSONArray jsonArray)
                    {
                        // The anonymous subclass keeps the generic List<Packet> type at runtime so
                        // Gson can build Packet elements.
                        Type listType = new TypeToken<List<Packet>>()
                        {
                        }.getType();
                        List<Packet> packets = mGson.fromJson(jsonArray.toString(), listType);

                        if (listener != null)
                            listener.onPacketsReceived(packets);
                    }

                }, new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError volleyError)
            {
                String message;
                int errorCode = 0;
                // networkResponse is null when no HTTP response arrived, and then the code stays 0
                // with a "No network!" message.
                if (volleyError.networkResponse != null)
                {
                    errorCode = volleyError.networkResponse.statusCode;
                    message = "Failed to fetch packets, network error: " + volleyError.networkResponse.statusCode;
                }
                else
                    message = "No network!";

                StylesException exception = new StylesException(message, errorCode);

                if (listener != null)
                    listener.onPacketsFailure(exception);
            }

        }
        );
        RequestManager.getRequestQueue().add(packetsRequest);
    }

    /**
     * Reads the packet list from the manifest in the main expansion file whose version is set in
     * resources. It returns null when the manifest can't be read (an ObbException is only logged)
     * and throws JSONException when the text isn't a JSON array.
     */
    public List<Packet> fetchPacketsFromManifest() throws JSONException
    {
        Context context = LogoMaker.getContext();
        int version = context.getResources().getInteger(R.integer.main_expansion_version);

        String manifest = null;
        try
        {
            manifest = ObbManager.getInstance().fetchManifest(version);
        }
        catch (ObbException e)
        {
            e.printStackTrace();
        }
        if (manifest == null)
            return null;

        Type listType = new TypeToken<List<Packet>>()
        {
        }.getType();

        // Parsing as JSONArray first makes text that isn't an array fail with JSONException before
        // Gson runs.
        JSONArray packetsJson = new JSONArray(manifest);
        return mGson.fromJson(packetsJson.toString(), listType);
    }

    /**
     * Checks memory first, then preferences. When neither knows the id, the stored string is null
     * and Gson returns null for it.
     */
    public Packet getPacketForDownload(long downloadId)
    {
        Packet packet = mDownloads.get(downloadId);
        if (packet == null)
            packet = mGson.fromJson(downloadPrefs().getString(String.valueOf(downloadId), null), Packet.class);
        return packet;
    }

    private SharedPreferences downloadPrefs()
    {
        return LogoMaker.getContext().getSharedPreferences(DOWNLOADS_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Queues a download of url, remembers metadata under the returned download id, and shows a
     * toast.
     */
    public void downloadPacket(Packet metadata, String url)
    {
        Context context = LogoMaker.getContext();
        String title = context.getResources().getString(R.string.downloading_packet, metadata.getTitle());
        File downloadDir = PersistenceManager.getInstance().getDownloadDir();
        // The file is named by purchase id, so "neon" goes to <downloadDir>/neon, and a repeated
        // download of one packet targets the same file.
        File packetFile = new File(downloadDir, metadata.getPurchaseId());

        Uri source = Uri.parse(url);
        Uri destination = Uri.fromFile(packetFile);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(source);
        request.setDestinationUri(destination);
        request.setTitle(title);
        // Lets the download use both mobile and Wi-Fi networks.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(false);

        long downloadId = manager.enqueue(request);
        // Kept in memory and committed synchronously to preferences, so the mapping is on disk
        // right after the download is queued.
        mDownloads.put(downloadId, metadata);
        downloadPrefs().edit().putString(String.valueOf(downloadId), mGson.toJson(metadata)).commit();

        Toast startedToast = Toast.makeText(context, R.string.download_started, Toast.LENGTH_SHORT);
        startedToast.show();
    }

    /**
     * Stores path under the packet's purchase id and replaces any earlier path for it. The packet
     * must not be null.
     */
    public void registerPacket(Packet packet, File path)
    {
        SharedPreferences prefs = LogoMaker.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String purchaseId = packet.getPurchaseId();
        editor.putString(purchaseId, path.getAbsolutePath());

        editor.commit();
    }

    /**
     * Walks path recursively and groups the images declared in plist files by category. A null
     * path means the purchased directory. Each plist needs an "objects" array of dictionaries that
     * have "category" and "path", and each path is resolved against the plist's own folder.
     */
    public Map<String, List<ImageObject>> fetchExternalImages(File path)
    {
        Map<String, List<ImageObject>> allImages = new HashMap<String, List<ImageObject>>();

        if (path == null)
            path = PersistenceManager.getInstance().getPurchasedDir();

        String[] level = path.list();
        // list() gives null when path isn't a readable directory, and then the map comes back
        // empty.
        if (level == null)
            return allImages;

        for (String file : level)
        {
            File innerFile = new File(path, file);

            if (innerFile.isDirectory())
            {
                Map<String, List<ImageObject>> innerImages = fetchExternalImages(innerFile);
                // A category found in more than one folder keeps the images of all of them.
                for (Map.Entry<String, List<ImageObject>> category : innerImages.entrySet())
                {
                    List<ImageObject> imagesInCategory = allImages.get(category.getKey());
                    if (imagesInCategory == null)
                        allImages.put(category.getKey(), category.getValue());
                    else
                        imagesInCategory.addAll(category.getValue());
                }
            }
            else if (file.contains("plist"))
            {
                NSDictionary dic = null;
                try
                {
                    // Parse errors and roots that aren't dictionaries (ClassCastException) are
                    // logged, and the file is skipped.
                    dic = (NSDictionary) PropertyListParser.parse(innerFile);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (dic == null)
                    continue;

                NSObject objectsProperty = dic.objectForKey("objects");
                if (objectsProperty == null || !(objectsProperty instanceof NSArray))
                    continue;

                NSArray objects = (NSArray) objectsProperty;

                for (int i = 0; i < objects.count(); i++)
                {
                    // Each element of "objects" must be a dictionary for this cast to succeed.
                    NSDictionary object = (NSDictionary) objects.objectAtIndex(i);

                    NSObject category = object.objectForKey("category");
                    NSObject imageRelPath = object.objectForKey("path");
                    if (category == null || imageRelPath == null)
                        continue;

                    File imageFile = new File(path, imageRelPath.toString());
                    // Entries whose image file is missing on disk are left out.
                    if (!imageFile.exists())
                        continue;

                    String categoryKey = category.toString();

                    List<ImageObject> imagesInCategory = allImages.get(categoryKey);
                    if (imagesInCategory == null)
                        imagesInCategory = new ArrayList<ImageObject>();

                    Uri fileUri = Uri.fromFile(imageFile);
                    ImageObject newImage = ImageObject.newInstance(fileUri);
                    newImage.setIsExternal(true);

                    imagesInCategory.add(newImage);
                    // Putting is needed for a newly created list, and putting the same list again
                    // changes nothing.
                    allImages.put(categoryKey, imagesInCategory);
                }
            }
        }
        return allImages;
    }

    /**
     * Same walk as fetchExternalImages, but it reads the "fonts" array, whose dictionaries need
     * "name" and "path". Fonts from all subfolders end up in one flat list.
     */
    public List<Font> fetchExternalFonts(File path)
    {
        List<Font> allFonts = new ArrayList<Font>();

        if (path == null)
            path = PersistenceManager.getInstance().getPurchasedDir();

        String[] level = path.list();
        if (level == null)
            return allFonts;

        for (String file : level)
        {
            File innerFile = new File(path, file);

            if (innerFile.isDirectory())
            {
                List<Font> innerFonts = fetchExternalFonts(innerFile);
                allFonts.addAll(innerFonts);
            }
            else if (file.contains("plist"))
            {
                NSDictionary dic = null;
                try
                {
                    dic = (NSDictionary) PropertyListParser.parse(innerFile);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (dic == null)
                    continue;

                NSObject fontsProperty = dic.objectForKey("fonts");
                if (fontsProperty == null || !(fontsProperty instanceof NSArray))
                    continue;

                NSArray plistFonts = (NSArray) fontsProperty;

                for (int i = 0; i < plistFonts.count(); i++)
                {
                    // Each element of "fonts" must be a dictionary for this cast to succeed.
                    NSDictionary fontDic = (NSDictionary) plistFonts.objectAtIndex(i);

                    NSObject fontname = fontDic.objectForKey("name");
                    NSObject relpath = fontDic.objectForKey("path");
                    if (fontname == null || relpath == null)
                        continue;

                    File fontFile = new File(path, relpath.toString());
                    if (!fontFile.exists())
                        continue;

                    // The font file is located through setExternalPath, which holds the absolute
                    // path of the file that passed the check above.
                    Font font = new Font(fontname.toString(), null);
                    font.setExternal(true);
                    font.setExternalPath(fontFile.getAbsolutePath());

                    allFonts.add(font);
                }
            }
        }
        return allFonts;
    }

    /**
     * Treats a packet as purchased when a folder named after its purchase id sits directly inside
     * the purchased directory.
     */
    public boolean isPacketPurchased(Packet packet)
    {
        boolean purchased = false;
        PersistenceManager manager = PersistenceManager.getInstance();
        File destination = manager.getPurchasedDir();

        File packetDir = new File(destination, packet.getPurchaseId());
        if (packetDir.exists() && packetDir.isDirectory())
            purchased = true;
        return purchased;
    }

    /**
     * True only when registerPacket stored a path for this purchase id and that path still exists.
     */
    public boolean isPacketDownloaded(Packet packet)
    {
        SharedPreferences prefs = LogoMaker.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        boolean fileExists = false;
        String purchaseId = packet.getPurchaseId();

        String path = prefs.getString(purchaseId, null);
        if (path != null)
        {
            File dirToCheck = new File(path);
            fileExists = dirToCheck.exists();
        }
        return fileExists;
    }

    /**
     * Accepts names containing "plist", the same test the two scans apply inline.
     */
    private static class PlistFilter implements FilenameFilter
    {
        public boolean accept(File file, String s)
        {
            return s.contains("plist");
        }
    }
}
