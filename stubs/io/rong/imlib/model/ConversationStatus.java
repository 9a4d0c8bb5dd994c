/* Stand-in for the IM SDK's conversation status change (local replacement, see README). */
package io.rong.imlib.model;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.IRongCoreEnum;

/**
 * A changed pin or notification state of one conversation. Status map keys: "1" = notification
 * ("1" do not disturb, "0" notify), "2" = pinned ("1" pinned, "0" not).
 */
public class ConversationStatus {

    private int conversationType;
    private String targetId;
    private String channelId;
    private Map<String, String> status = new HashMap<>();

    public Conversation.ConversationType getConversationType() {
        return Conversation.ConversationType.valueOf(conversationType);
    }

    /** Takes {@link Conversation.ConversationType#getValue()}. */
    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Map<String, String> getStatus() {
        return status;
    }

    public void setStatus(Map<String, String> status) {
        this.status = status;
    }

    public boolean isTop() {
        return "1".equals(status.get("2"));
    }

    /** Null when the map has no notification entry. */
    public Conversation.ConversationNotificationStatus getNotifyStatus() {
        String value = status.get("1");
        if (value == null) {
            return null;
        }
        return "1".equals(value)
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY;
    }

    /** Null when the map has no notification entry. */
    public IRongCoreEnum.PushNotificationLevel getNotificationLevel() {
        String value = status.get("1");
        if (value == null) {
            return null;
        }
        return "1".equals(value)
                ? IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED
                : IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE;
    }
}
