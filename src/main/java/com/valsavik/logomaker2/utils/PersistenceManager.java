/*
 * Keeps the app's folders under external storage and stores logos in one of them as
 * Java-serialized files. One shared instance is made from the app context on the first getInstance
 * call. Its constructor sets and creates the folders only if storage is mounted at that moment,
 * and otherwise leaves them null. saveLogo names and writes a logo; fetchSavedLogos and readLogo
 * read logo files back through a stream that admits only expected classes; deleteLogo removes a
 * file by the logo's stored name; newLogoFile gives a PNG path in the public Pictures folder.
 */
package com.valsavik.logomaker2.utils;

import android.content.Context;
import android.os.Environment;

import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.model.Logo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Handles loading and saving of logos and the app's storage directories.
 */
public class PersistenceManager {

    private static PersistenceManager mSharedInstance = null;


    /**
     * The instance is built once and reused, so storage that is mounted later is not picked up by
     * it.
     */
    public static PersistenceManager getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new PersistenceManager(LogoMaker.getContext());
        }
        return mSharedInstance;
    }

    ////////////////////////////////////////////////////////

    private File mDataDir;
    private File mSavedLogosDir;
    private File mPicsDir;
    private File mPurchasedDir;
    private File mDownloadDir;

    private PersistenceManager() {
    }

    public PersistenceManager(Context context) {

        // When storage is not mounted, every folder field stays null and the getters return null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File root = Environment.getExternalStorageDirectory();

            mDataDir = new File(root, "Android/data/" + context.getPackageName());
            mSavedLogosDir = new File(mDataDir, "saved_logos");
            mPicsDir = new File(mDataDir, "pictures");
            mPurchasedDir = new File(mDataDir, "purchased");
            mDownloadDir = new File(mDataDir, "downloads");

            // The mkdirs results are not checked, and each call also creates the data folder as a
            // parent.
            mPurchasedDir.mkdirs();
            mSavedLogosDir.mkdirs();
            mPicsDir.mkdirs();
            mDownloadDir.mkdirs();
        }
    }


    public List<Logo> fetchSavedLogos() {
        List<Logo> logos = new ArrayList<>();
        // The folder is null when storage was not mounted as the manager was made.
        File[] files = mSavedLogosDir == null ? null : mSavedLogosDir.listFiles();
        if (files != null) {
            // Files that fail to read come back null from readLogo and are left out, so one bad
            // file does not empty the list.
            for (File file : files) {
                Logo logo = readLogo(file);
                if (logo != null) {
                    logos.add(logo);
                }
            }
        }
        return logos;
    }

    public File saveLogo(Logo logo) {

        File logoFile = null;
        if (logo != null) {
            String name = logo.getFileName();
            // A logo without a name gets the current time in milliseconds plus ".logo", for
            // example "42.logo". The name is set on the logo before writing, so later saves and
            // deletes of this object use the same file.
            if (name == null) {
                name = System.currentTimeMillis() + ".logo";
                logo.setFileName(name);
            }

            logoFile = new File(mSavedLogosDir, name);
            FileOutputStream fos = null;
            ObjectOutputStream os = null;

            try {
                fos = new FileOutputStream(logoFile);
                os = new ObjectOutputStream(fos);
                // Any I/O failure returns null instead of the file, so a null result means the
                // save did not complete.
                os.writeObject(logo);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                logoFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                logoFile = null;
            } finally {
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(os);
            }
        }
        return logoFile;
    }

    public File getDataDir() {
        return mDataDir;
    }

    public File getPicsDir() {
        return mPicsDir;
    }

    public File getPurchasedDir() {
        return mPurchasedDir;
    }

    public File getDownloadDir() {
        return mDownloadDir;
    }

    public int savedLogosCount() {
        File[] files = mSavedLogosDir == null ? null : mSavedLogosDir.listFiles();
        // Counts every entry in the folder, so it can exceed the size of the list from
        // fetchSavedLogos when some files fail to read; it is 0 when the folder is missing or
        // cannot be listed.
        return files == null ? 0 : files.length;
    }


    public boolean deleteLogo(Logo logo) {
        boolean deleted = false;
        if (logo != null) {
            String name = logo.getFileName();
            if (name != null) {
                File logoFile = new File(mSavedLogosDir, name);
                // Gives false for a null logo, for a logo with no file name, or when the delete
                // fails.
                deleted = logoFile.delete();
            }
        }
        return deleted;
    }

    public Logo readLogo(File file) {
        Logo logo = null;

        if (file != null) {
            InputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        // Each class named in the stream, including the classes of nested field
                        // values, is checked as it is resolved. The read stops with
                        // InvalidClassException at the first class that fails isLogoType.
                        Class<?> type = super.resolveClass(desc);
                        if (!isLogoType(type)) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in logo file");
                        }
                        return type;
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        // Proxy classes are refused outright, whatever interfaces they name.
                        throw new InvalidClassException("Unexpected proxy class in logo file");
                    }
                };
                // Any read or class failure is caught and leaves the result null.
                logo = (Logo) objectInputStream.readObject();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(objectInputStream);
                IOUtils.closeQuietly(fileInputStream);
            }
        }

        return logo;
    }

    /**
     * Arrays are judged by their element type, and primitives always pass. For
     * "com.valsavik.logomaker2.LogoMaker" the prefix is "com.valsavik.logomaker2."; the trailing
     * dot keeps sibling packages with a longer name from matching.
     */
    private static boolean isLogoType(Class<?> type) {
        while (type.isArray()) {
            type = type.getComponentType();
        }
        if (type.isPrimitive()) {
            return true;
        }
        String appName = LogoMaker.class.getName();
        String appPackage = appName.substring(0, appName.lastIndexOf('.') + 1);
        String name = type.getName();
        // The java.lang and java.util prefixes admit String, boxed numbers and the standard
        // collection classes.
        return name.startsWith(appPackage) || name.startsWith("java.lang.") || name.startsWith("java.util.");
    }

    public File newLogoFile(Logo logo) {
        File file = null;

        if (logo.getFileName() != null) {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // A logo named "42.logo" becomes "42.png" in a folder named after the app's name
            // string, inside the public Pictures folder; a logo with no name gives null.
            String name = logo.getFileName().replace(".logo", ".png");
            File logosDir = new File(root, LogoMaker.getContext().getString(R.string.app_name));
            logosDir.mkdirs();
            file = new File(logosDir, name);
        }

        return file;
    }
}
