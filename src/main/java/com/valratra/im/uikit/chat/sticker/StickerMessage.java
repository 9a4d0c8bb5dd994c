/*
 * Message content that carries a sticker by value rather than by reference, built from a Sticker
 * by obtain. The item provider draws it from url when that is present, and from the base64 thumb
 * otherwise, so a receiver needs nothing but this content.
 */
package com.valratra.im.uikit.chat.sticker;

import androidx.annotation.NonNull;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A sent sticker: its package and id, its description, and its picture (a remote address, or
 * else the base64 icon), so a receiver without the package can show it. Stored and counted.
 */
@MessageTag(value = "RC:StkMsg", flag = 3)
public class StickerMessage extends MessageContent {
    private String packageId;
    private String stickerId;
    private String digest;
    private String url;
    /**
     * The base64 icon, used as the fallback picture whenever url is empty.
     */
    private String thumb;

    /**
     * Copies all five fields, with the sticker's icon stored as thumb. A package id that was never
     * set on the sticker stays null here too.
     */
    public static StickerMessage obtain(@NonNull Sticker sticker) {
        StickerMessage message = new StickerMessage();
        message.packageId = sticker.getPackageId();
        message.stickerId = sticker.getStickerId();
        message.digest = sticker.getDigest();
        message.url = sticker.getUrl();
        message.thumb = sticker.getIcon();
        return message;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getDigest() {
        return digest;
    }

    public String getUrl() {
        return url;
    }

    /** The sticker's base64 icon. */
    public String getThumb() {
        return thumb;
    }
}
