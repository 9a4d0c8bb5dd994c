/* Stand-in for the IM SDK's group notification content (local replacement, see README). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A group event (created, member added or removed, renamed, ...) told as a notice line. */
@MessageTag(value = "RC:GrpNtf", flag = 1)
public class GroupNotificationMessage extends MessageContent {

    private final String operatorUserId;
    private final String operation;
    private final String message;

    private GroupNotificationMessage(String operatorUserId, String operation, String message) {
        this.operatorUserId = operatorUserId;
        this.operation = operation;
        this.message = message;
    }

    /**
     * @param operatorUserId who did it
     * @param operation      what was done, e.g. "Add", "Kicked", "Rename"
     * @param message        the notice text
     */
    public static GroupNotificationMessage obtain(String operatorUserId, String operation, String message) {
        return new GroupNotificationMessage(operatorUserId, operation, message);
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getOperation() {
        return operation;
    }

    /** The notice text. */
    public String getMessage() {
        return message;
    }
}
