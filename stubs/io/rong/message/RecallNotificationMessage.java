/* Stand-in for the IM SDK's recall notice (local replacement, see README). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** Replaces the content of a recalled message. */
@MessageTag(value = "RC:RecallNtf", flag = 1)
public class RecallNotificationMessage extends MessageContent {

    private final String operatorId;
    private final long recallTime;
    private final String originalObjectName;
    private final String recallContent;

    /**
     * @param recallContent text of the recalled message (for re-editing), null if it was not text
     */
    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName, String recallContent) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
        this.recallContent = recallContent;
    }

    /** Who recalled the message. */
    public String getOperatorId() {
        return operatorId;
    }

    public long getRecallTime() {
        return recallTime;
    }

    /** Type name of the recalled content. */
    public String getOriginalObjectName() {
        return originalObjectName;
    }

    public String getRecallContent() {
        return recallContent;
    }
}
