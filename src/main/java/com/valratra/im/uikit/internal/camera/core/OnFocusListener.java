package com.valratra.im.uikit.internal.camera.core;

/** Tap-to-focus on a {@link CameraView}. */
public interface OnFocusListener {

    /** Focusing started at (x, y) of a preview of width × height, in pixels. */
    void onStartFocus(float x, float y, float width, float height);

    void onEndFocus(boolean isSuccess);
}
