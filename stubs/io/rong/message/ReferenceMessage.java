/* Stand-in for the IM SDK's reply (quote) content (local replacement, see README). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A reply text quoting another message. */
@MessageTag(value = "RC:ReferenceMsg", flag = 3)
public class ReferenceMessage extends MessageContent {

    /**
     * This stub has no encode() or decode constructor, unlike the SDK, whose content classes write
     * their fields to JSON in encode().
     */
    private final String referMsgUserId;
    private final MessageContent referMsg;
    private final String referMsgUid;
    private String editSendText;

    private ReferenceMessage(String referMsgUserId, MessageContent referMsg, String referMsgUid) {
        this.referMsgUserId = referMsgUserId;
        this.referMsg = referMsg;
        this.referMsgUid = referMsgUid;
    }

    public static ReferenceMessage obtainMessage(String referredSenderId, MessageContent referredContent, String referredMessageUId) {
        return new ReferenceMessage(referredSenderId, referredContent, referredMessageUId);
    }

    /** Sets the reply text. */
    public void buildSendText(String text) {
        editSendText = text;
    }

    /** The reply text. */
    public String getEditSendText() {
        return editSendText;
    }

    /** Sender of the quoted message. */
    public String getReferMsgUserId() {
        return referMsgUserId;
    }

    /** Content of the quoted message. */
    public MessageContent getReferMsg() {
        return referMsg;
    }

    /** Unique id of the quoted message. */
    public String getReferMsgUid() {
        return referMsgUid;
    }
}
