package com.valratra.im.uikit.interfaces;

/**
 * Held by ChatConfig; the kit calls nothing on it yet.
 */
public interface StickerViewDataProvider {
}
