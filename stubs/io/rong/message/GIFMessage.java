/* Stand-in for the IM SDK's GIF content (local replacement, see README). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:GIFMsg", flag = 3)
public class GIFMessage extends MediaMessageContent {

    public static GIFMessage obtain(Uri localUri) {
        GIFMessage message = new GIFMessage();
        message.setLocalPath(localUri);
        message.setName(localUri.getLastPathSegment());
        return message;
    }
}
