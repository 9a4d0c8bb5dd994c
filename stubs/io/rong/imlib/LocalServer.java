/* Stand-in for the IM server and the other users (local replacement, see README). */
package io.rong.imlib;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationStatus;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfoV4;
import io.rong.imlib.typingmessage.TypingMessageManager;

/**
 * What the server and the other users send arrives here (from the host app or a test), is
 * applied to the local store and reaches the client's listeners on the main thread. Everything
 * arrives on channel "".
 */
public final class LocalServer {

    /** Last typing content type I sent, per conversation. */
    private static final Map<String, String> sSentTyping = new HashMap<>();

    private LocalServer() {}

    /**
     * A message from senderUserId in the conversation (for PRIVATE the target id is the sender),
     * sent now; stored as received, then handed to the receive listeners. Returns it as stored.
     */
    public static Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                         MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setChannelId("");
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setSentTime(System.currentTimeMillis());
        message.setUId(LocalStore.newUId());
        Message stored = LocalStore.insert(message);
        RongCoreClient.dispatchReceived(stored);
        return stored;
    }

    /**
     * Its sender recalls the message with this UId: the stored content becomes a
     * RecallNotificationMessage and the recall listener is told. Unknown UIds are ignored.
     */
    public static void receiveRecall(String messageUId) {
        Message recalled = LocalStore.recallBySender(messageUId);
        if (recalled != null) {
            RongCoreClient.dispatchRecalled(recalled);
        }
    }

    /** userId is typing typingContentType (e.g. "RC:TxtMsg") in the conversation. */
    public static void receiveTypingStatus(Conversation.ConversationType type, String targetId, String userId,
                                           String typingContentType) {
        TypingMessageManager.getInstance().onTypingStatusReceived(type, targetId, userId, typingContentType);
    }

    /** The peer of the private chat has read my messages sent up to readTime: they become READ. */
    public static void receivePrivateReadReceipt(final String targetId, final long readTime) {
        LocalStore.markSentRead(LocalStore.key(Conversation.ConversationType.PRIVATE, targetId, ""), readTime);
        RongCoreClient.MAIN.post(() -> {
            IRongCoreListener.ReadReceiptV4Listener listener = RongCoreClient.getInstance().readReceiptV4Listener;
            if (listener != null) {
                listener.onPrivateMessageReceiptResponse(Conversation.ConversationType.PRIVATE, targetId, "", readTime);
            }
        });
    }

    /**
     * readerUserId, one of totalCount members of the group, has read my message with this UId.
     * Unknown messages are ignored.
     */
    public static void receiveGroupReadReceipt(final String groupId, final String messageUId, String readerUserId,
                                               int totalCount) {
        final ReadReceiptInfoV4 info = LocalStore.addGroupReader(
                LocalStore.key(Conversation.ConversationType.GROUP, groupId, ""), messageUId, readerUserId, totalCount);
        if (info == null) {
            return;
        }
        RongCoreClient.MAIN.post(() -> {
            IRongCoreListener.ReadReceiptV4Listener listener = RongCoreClient.getInstance().readReceiptV4Listener;
            if (listener != null) {
                listener.onGroupMessageReceiptResponse(Conversation.ConversationType.GROUP, groupId, "", messageUId,
                        info.getReadCount(), info.getTotalCount());
            }
        });
    }

    /** Another device of the current user has read the conversation up to readTime. */
    public static void receiveReadTimeSync(final Conversation.ConversationType type, final String targetId,
                                           final long readTime) {
        LocalStore.markRead(LocalStore.key(type, targetId, ""), readTime);
        RongCoreClient.MAIN.post(() -> {
            IConversationChannelListener.ConversationChannelSyncConversationReadStatusListener listener =
                    ChannelClient.getInstance().syncReadStatusListener;
            if (listener != null) {
                listener.onSyncConversationReadTime(type, targetId, "", readTime);
            }
        });
    }

    /** Another device of the current user has pinned or unpinned the conversation and set its level. */
    public static void receiveConversationStatus(Conversation.ConversationType type, String targetId, boolean top,
                                                 IRongCoreEnum.PushNotificationLevel level) {
        LocalStore.setTop(type, targetId, "", top);
        LocalStore.setLevel(type, targetId, "", level);
        final ConversationStatus status = new ConversationStatus();
        status.setConversationType(type.getValue());
        status.setTargetId(targetId);
        status.setChannelId("");
        Map<String, String> map = new HashMap<>();
        map.put("1", level == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE ? "0" : "1");
        map.put("2", top ? "1" : "0");
        status.setStatus(map);
        RongCoreClient.MAIN.post(() -> {
            IRongCoreListener.ConversationStatusListener listener = RongCoreClient.getInstance().conversationStatusListener;
            if (listener != null) {
                listener.onStatusChanged(new ConversationStatus[]{status});
            }
        });
    }

    /** My typing status reaches the server (called by TypingMessageManager). */
    public static void onTypingStatusSent(Conversation.ConversationType type, String targetId, String typingContentType) {
        synchronized (sSentTyping) {
            sSentTyping.put(type.getValue() + "/" + targetId, typingContentType);
        }
    }

    /** The last typing content type I sent in the conversation, null if none. */
    public static String getSentTypingStatus(Conversation.ConversationType type, String targetId) {
        synchronized (sSentTyping) {
            return sSentTyping.get(type.getValue() + "/" + targetId);
        }
    }
}
