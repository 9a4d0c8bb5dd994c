/*
 * Returns the sticker packages that the input panel shows.
 */
package com.valratra.im.uikit.interfaces;

import com.valratra.im.uikit.chat.sticker.StickerPackage;

import java.util.List;

/**
 * Supplies sticker packages to the input panel.
 */
public interface StickerDataProvider {
    List<StickerPackage> getStickerPackage();
}
