/*
 * A plain data holder that Gson fills through its private fields. It has no setters, so a parsed
 * packet is only read, and any field missing from the JSON stays null or 0.
 */
package com.valsavik.logomaker2.packets;

/**
 * One style packet of the expansion file's manifest, read by Gson. icon is its path inside the
 * expansion file, purchaseId the in-app product and the name of its zip there.
 */
public class Packet {

    private long id;
    private String title;
    private String description;
    private String icon;
    private String videoUrl;
    private String purchaseId;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
