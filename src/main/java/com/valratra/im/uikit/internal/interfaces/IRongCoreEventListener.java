/*
 * Bundles core IM SDK callbacks in one interface: connection status, incoming and recalled
 * messages, conversation status, private and group read receipts, read-state sync, and typing
 * status. Each method is a default no-op, so a listener overrides only the events it handles.
 */
package com.valratra.im.uikit.internal.interfaces;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationStatus;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;

import java.util.Collection;

public interface IRongCoreEventListener {
    default void onChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {}

    default void onReceivedMessage(Message message, ReceivedProfile profile) {}

    default void onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage) {}

    default void onStatusChanged(ConversationStatus[] conversationStatusArray) {}

    /**
     * Private receipts carry a read time, while group receipts below carry a message UID with
     * response and member counts.
     */
    default void onPrivateMessageReceiptResponse(
            Conversation.ConversationType type, String targetId, String channelId, long readTime) {}

    default void onGroupMessageReceiptResponse(
            Conversation.ConversationType type,
            String targetId,
            String channelId,
            String messageUid,
            int responseCount,
            int memberCount) {}

    default void onSyncConversationReadStatus(Message message, boolean needUpdate) {}

    default void onSyncConversationReadTime(
            Conversation.ConversationType type, String targetId, String channelId, long timestamp) {}

    /**
     * Receives the whole collection of typing statuses for the conversation.
     */
    default void onTypingStatusChanged(
            Conversation.ConversationType type,
            String targetId,
            Collection<TypingStatus> typingStatusSet) {}
}
