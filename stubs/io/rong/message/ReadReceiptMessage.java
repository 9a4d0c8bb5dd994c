/* Stand-in for the IM SDK's read receipt content (local replacement, see README). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** "Read up to" signal of a private conversation; neither stored nor counted. */
@MessageTag(value = "RC:ReadReceiptMsg", flag = 0)
public class ReadReceiptMessage extends MessageContent {

    private final long lastMessageSendTime;

    public ReadReceiptMessage(long lastMessageSendTime) {
        this.lastMessageSendTime = lastMessageSendTime;
    }

    /** Sent time of the last message read. */
    public long getLastMessageSendTime() {
        return lastMessageSendTime;
    }
}
