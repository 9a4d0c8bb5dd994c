/* Stand-in for the IM SDK's voice content (local replacement, see README). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A recorded voice kept at a local uri, sent as a plain message. */
@MessageTag(value = "RC:VcMsg", flag = 3)
public class VoiceMessage extends MessageContent {

    /**
     * This stub has no encode(), so the uri and duration are never serialized, unlike in the SDK
     * class.
     */
    private final Uri uri;
    private final int duration;

    private VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public static VoiceMessage obtain(Uri localUri, int duration) {
        return new VoiceMessage(localUri, duration);
    }

    public Uri getUri() {
        return uri;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }
}
