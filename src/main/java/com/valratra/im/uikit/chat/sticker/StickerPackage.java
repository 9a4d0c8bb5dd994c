/*
 * Package header read from the JSON. Its stickers are attached afterwards through setStickers,
 * because the JSON keeps them outside the header, and until then getStickers returns null.
 */
package com.valratra.im.uikit.chat.sticker;

import java.util.List;

/**
 * A sticker package header (id, name, base64 tab icon) holding its stickers.
 */
public class StickerPackage {
    private String packageId;
    private String name;
    private String icon;
    private List<Sticker> stickers;

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getStickers.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
