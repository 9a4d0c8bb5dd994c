/* Stand-in for the IM SDK's image content (local replacement, see README). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MediaMessageContent {

    private Uri thumUri;
    private boolean full;

    /** An image from a local uri; the picture itself serves as its thumbnail. */
    public static ImageMessage obtain(Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.setLocalPath(localUri);
        message.setName(localUri.getLastPathSegment());
        // The picture is its own thumbnail in this stub; the SDK makes a smaller thumbnail for an
        // image it sends.
        message.thumUri = localUri;
        message.full = isFull;
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    /** The local original, null until downloaded. */
    public Uri getLocalUri() {
        return getLocalPath();
    }

    /** Whether the original (not a compressed copy) is sent. */
    public boolean isFull() {
        return full;
    }
}
