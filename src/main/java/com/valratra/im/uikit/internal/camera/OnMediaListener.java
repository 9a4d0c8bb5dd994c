/*
 * Callbacks for picking a photo, an optional media-load notice, and cancelling.
 */
package com.valratra.im.uikit.internal.camera;

import android.net.Uri;

public interface OnMediaListener {

    void onPhotoSelect(Uri uri);

    default void onMediaLoad(boolean isStart) {
    }

    void onCancel();

}
