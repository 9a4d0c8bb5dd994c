/* Stand-in for the IM SDK's clear-history option (local replacement, see README). */
package io.rong.imlib.model;

/** Clear the messages of one conversation sent at or before timestamp (0 = all). */
public class ClearMessageOption {

    private final Conversation.ConversationType type;
    private final String targetId;
    private final String channelId;
    private final long timestamp;

    public ClearMessageOption(Conversation.ConversationType type, String targetId, String channelId, long timestamp) {
        this.type = type;
        this.targetId = targetId;
        this.channelId = channelId;
        this.timestamp = timestamp;
    }

    public Conversation.ConversationType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
