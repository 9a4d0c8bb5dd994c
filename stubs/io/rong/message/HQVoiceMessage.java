/* Stand-in for the IM SDK's high-quality voice content (local replacement, see README). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

/** A recorded voice file; the waveform JSON goes in {@link #setExtra(String)}. */
@MessageTag(value = "RC:HQVcMsg", flag = 3)
public class HQVoiceMessage extends MediaMessageContent {

    private int duration;

    public static HQVoiceMessage obtain(Uri localUri, int duration) {
        HQVoiceMessage message = new HQVoiceMessage();
        message.setLocalPath(localUri);
        message.setName(localUri.getLastPathSegment());
        message.duration = duration;
        return message;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }
}
