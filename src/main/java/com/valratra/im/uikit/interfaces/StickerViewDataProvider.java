package com.valratra.im.uikit.interfaces;

/**
 * The sticker packages an app sets in ChatConfig; the chat screen hands them to its input panel.
 */
public interface StickerViewDataProvider extends StickerDataProvider {
}
