/*
 * Holds the data of one sticker, which Gson fills from a sticker JSON file. Every field except the
 * package id comes from the JSON, which is why the package id alone has a setter.
 */
package com.valratra.im.uikit.chat.sticker;

/**
 * One sticker of a package, read by Gson from a sticker JSON file. {@code icon} is a base64 image
 * shown in the panel; {@code url} is the full picture, when the file gives one.
 */
public class Sticker {
    private String packageId;
    private String stickerId;
    private String digest;
    private String icon;
    private String url;

    public String getPackageId() {
        return packageId;
    }

    /**
     * Sticker entries in the JSON carry no package id. StickerMessage.obtain copies this value, so
     * it must be set before the sticker is sent, or the message carries null.
     */
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getDigest() {
        return digest;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
