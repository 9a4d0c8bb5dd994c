/* Stand-in for the IM SDK's typing status (local replacement, see README). */
package io.rong.imlib.typingmessage;

/** A user typing in a conversation: who, what kind of content, since when. */
public class TypingStatus {

    private final String userId;
    private final String typingContentType;
    private final long sentTime;

    public TypingStatus(String userId, String typingContentType, long sentTime) {
        this.userId = userId;
        this.typingContentType = typingContentType;
        this.sentTime = sentTime;
    }

    public String getUserId() {
        return userId;
    }

    /** Type name of the content being typed, e.g. "RC:TxtMsg". */
    public String getTypingContentType() {
        return typingContentType;
    }

    public long getSentTime() {
        return sentTime;
    }
}
