/* Stand-in for the IM SDK's listener types (local replacement, see README). */
package io.rong.imlib;

import java.util.Collection;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationStatus;
import io.rong.imlib.model.Message;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;

/** Listeners the client calls on the main thread. */
public interface IRongCoreListener {

    interface ConnectionStatusListener {

        /**
         * Only these four states exist here. The SDK's enum also has failure states, such as being
         * kicked offline or an incorrect token, and this client never reports any of them.
         */
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE,
            CONNECTED,
            CONNECTING,
            /** No user connected (the status before connecting). */
            UNCONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    interface OnRecallMessageListener {

        /** The peer recalled the message; its stored content is already the notification. */
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    interface ConversationStatusListener {

        /** Pin or notification state changed elsewhere (see ConversationStatus). */
        void onStatusChanged(ConversationStatus[] conversationStatus);
    }

    interface TypingStatusListener {

        /** Who is typing in the conversation now; empty when nobody is. */
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    interface ReadReceiptV4Listener {

        /** The peer has read my messages sent up to readTime. */
        void onPrivateMessageReceiptResponse(Conversation.ConversationType type, String targetId, String channelId, long readTime);

        /** readCount of totalCount members have read my group message messageUid. */
        void onGroupMessageReceiptResponse(Conversation.ConversationType type, String targetId, String channelId, String messageUid, int readCount, int totalCount);
    }

    /** Handed to extension modules when the service connects. */
    interface OnReceiveMessageListener {}
}
