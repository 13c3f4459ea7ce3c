/*
 * Builds zip bytes in memory for the tests. packet makes a style packet holding a plist, a bundled
 * font and a PNG object. writeObb packs the manifest, two icons and the Neon packet into the main
 * expansion file. The private zip appends a stored padding entry whose length is chosen so the
 * whole file reaches main_expansion_size.
 */
package com.valsavik.logomaker2;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds the expansion file and style packets the way they are published: zips of a manifest,
 * icons and packets, each packet holding a plist that names its fonts and objects.
 */
final class ExpansionFiles {

    /**
     * Neon comes first and Retro second. Retro's purchaseId names its download file retro, and the
     * icon paths match the entries writeObb adds.
     */
    static final String MANIFEST = "[{\"id\":1,\"title\":\"Neon\",\"description\":\"Glowing letters\","
            + "\"icon\":\"main/icons/neon.png\",\"videoUrl\":\"https://example.com/neon\",\"purchaseId\":\"neon\"},"
            + "{\"id\":2,\"title\":\"Retro\",\"description\":\"Old signs\","
            + "\"icon\":\"main/icons/retro.png\",\"videoUrl\":\"https://example.com/retro\",\"purchaseId\":\"retro\"}]";

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        // A padding of -1 adds no pad entry.
        return zip(entries, -1);
    }

    /**
     * A packet whose package.plist names one font and one object in the category "category".
     */
    static byte[] packet(String fontName, String category) throws IOException {
        // The plist is built by concatenation, so fontName and category must contain no XML
        // special characters.
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>fonts</key><array><dict><key>name</key><string>" + fontName + "</string>"
                + "<key>path</key><string>fonts/packet.ttf</string></dict></array>"
                + "<key>objects</key><array><dict><key>category</key><string>" + category + "</string>"
                + "<key>path</key><string>objects/star.png</string></dict></array></dict></plist>";
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("package.plist", plist.getBytes("UTF-8"));
        // Any real TrueType file will serve; the app's bundled font asset is reused.
        try (InputStream font = RuntimeEnvironment.getApplication().getAssets().open("fonts/DejaVuSansMono.ttf")) {
            entries.put("fonts/packet.ttf", IOUtils.toByteArray(font));
        }
        entries.put("objects/star.png", AppTestBase.png(40, 40, Color.MAGENTA));
        return zip(entries);
    }

    /**
     * Writes the main expansion file with this manifest, the two icons and the Neon packet,
     * padded with a stored entry to the size the app expects.
     */
    static void writeObb(String manifest) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("main/manifest.json", manifest.getBytes("UTF-8"));
        entries.put("main/icons/neon.png", AppTestBase.png(32, 32, Color.CYAN));
        entries.put("main/icons/retro.png", AppTestBase.png(32, 32, Color.YELLOW));
        entries.put("main/neon.zip", packet("Neon Mono", "Neon shapes"));
        int size = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.main_expansion_size);
        // The zip is built once with a 0-byte pad, then again with the pad grown by the shortfall.
        // A stored entry of known size grows the file by exactly its data length, because its
        // header and directory fields have fixed widths. Example: expected 10000 and first build
        // 2400 give a pad of 7600 and a final 10000.
        byte[] padded = zip(entries, size - zip(entries, 0).length);
        File file = AppTestBase.obbFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(padded);
        }
    }

    /**
     * With padding 0 or more, ends with a stored entry of that many bytes.
     */
    private static byte[] zip(Map<String, byte[]> entries, int padding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
            if (padding >= 0) {
                // The pad is all zero bytes; only its length matters.
                byte[] pad = new byte[padding];
                ZipEntry padEntry = new ZipEntry("pad");
                // A stored entry needs its size and CRC set before putNextEntry, because
                // ZipOutputStream writes them into the local header and checks the data against
                // them.
                padEntry.setMethod(ZipEntry.STORED);
                padEntry.setSize(padding);
                CRC32 crc = new CRC32();
                crc.update(pad);
                padEntry.setCrc(crc.getValue());
                zip.putNextEntry(padEntry);
                zip.write(pad);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private ExpansionFiles() {
    }
}
