/*
 * One callback that handles audio in the given RecordMode.
 */
package com.valratra.im.uikit.internal.interfaces;

import com.valratra.im.uikit.internal.consts.RecordMode;

public interface IAudioHandler {
    void handleAudio(RecordMode recordMode);
}
