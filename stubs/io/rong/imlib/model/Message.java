/* Stand-in for the IM SDK's Message model (local replacement, see README). */
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

/** One message of a conversation; a plain bean, stored and paged by the client. */
public class Message {

    public enum SentStatus {
        SENDING,
        SENT,
        FAILED,
        READ,
        CANCELED
    }

    public enum MessageDirection {
        SEND,
        RECEIVE
    }

    /** Read state of a message (mutable). */
    public static class ReceivedStatus {
        /**
         * Only a read flag here; the SDK's ReceivedStatus also keeps other flags, such as whether
         * a voice message was listened to.
         */
        private boolean read;

        public boolean isRead() {
            return read;
        }

        public void setRead() {
            read = true;
        }
    }

    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String channelId;
    private String senderUserId;
    private MessageContent content;
    private MessageDirection messageDirection;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus = new ReceivedStatus();
    private long sentTime;
    private String uId;
    private ReadReceiptInfoV4 readReceiptInfoV4;

    /** A new, not yet stored outgoing message (id 0, SENDING). */
    public static Message obtain(ConversationIdentifier identifier, MessageContent content) {
        Message message = obtain(identifier.getTargetId(), identifier.getType(), content);
        message.channelId = identifier.getChannelId();
        return message;
    }

    /** A new, not yet stored outgoing message (id 0, SENDING). */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        message.messageDirection = MessageDirection.SEND;
        message.sentStatus = SentStatus.SENDING;
        return message;
    }

    /** Local store id; 0 until stored. */
    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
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

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    /** Type name of the content, from its MessageTag; null without one. */
    public String getObjectName() {
        if (content == null) {
            return null;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /** Unique id given when sent; null before. */
    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public ReadReceiptInfoV4 getReadReceiptInfoV4() {
        return readReceiptInfoV4;
    }

    public void setReadReceiptInfoV4(ReadReceiptInfoV4 readReceiptInfoV4) {
        this.readReceiptInfoV4 = readReceiptInfoV4;
    }
}
