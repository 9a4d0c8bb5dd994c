/* Stand-in for the IM SDK's short-video content (local replacement, see README). */
package io.rong.message;

import android.content.Context;
import android.net.Uri;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:SightMsg", flag = 3)
public class SightMessage extends MediaMessageContent {

    /**
     * This stub has no encode(), unlike the SDK, which writes duration and size to JSON.
     */
    private int duration;
    private long size;

    /** A video from a local uri; name and size are read from it. */
    public static SightMessage obtain(Context context, Uri localUri, int duration) {
        SightMessage message = new SightMessage();
        message.setLocalPath(localUri);
        message.setName(queryName(context, localUri));
        message.size = querySize(context, localUri);
        message.duration = duration;
        return message;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }

    /** Size in bytes, -1 if unknown. */
    public long getSize() {
        return size;
    }
}
