package com.valratra.im.uikit.interfaces;

import android.net.Uri;

/**
 * Told about content the kit refuses to send.
 */
public interface UnacceptableListener {
    /**
     * The chosen file is larger than the kit sends.
     */
    void onSendFileSizeNotValid(Uri uri);
}
