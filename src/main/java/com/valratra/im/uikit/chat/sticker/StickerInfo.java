/*
 * Gson target for one whole sticker file. The stickers list sits beside the package header rather
 * than inside it, so a StickerPackage's stickers stay null until they are set from here.
 */
package com.valratra.im.uikit.chat.sticker;

import java.util.List;

/**
 * Root of one sticker JSON file:
 * {@code {"stickerPackage": {"packageId": .., "name": .., "icon": ..}, "stickers": [{"stickerId": .., "digest": .., "icon": .., "url": ..}]}}
 */
public class StickerInfo {
    private StickerPackage stickerPackage;
    private List<Sticker> stickers;

    public StickerPackage getStickerPackage() {
        return stickerPackage;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
