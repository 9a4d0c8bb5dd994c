package com.valratra.im.uikit.internal.camera.core;

import android.net.Uri;

/** Results of a {@link CameraView}. */
public interface OnCameraListener {

    /** A photo was written to the file at this Uri. */
    void onTakePhoto(Uri uri);

    /** A video was written to the file at this Uri; duration in milliseconds. */
    void onTakeVideo(Uri uri, int duration);

    /** The user left the camera. */
    void onCancel();
}
