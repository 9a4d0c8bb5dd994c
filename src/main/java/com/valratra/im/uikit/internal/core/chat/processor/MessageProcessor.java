/*
 * Loads the message window shown when a chat opens and sends read receipts, all through static
 * calls that report back through OnMessageCallback. initMessages looks up the conversation. When
 * it has unread messages, initUnreadMessage finds the first unread message and
 * initMentionedMessage gets the unread mentions, reports them through onUnreadMessage, and then
 * loads either a window around the first unread message (getCombinationMessages, then
 * getMessagesDescend) or a plain page (getMessages). A failure at any lookup step reports zero
 * unread and falls back to getMessages. The read-receipt methods pick start and end message UIDs,
 * send a receipt only when the feature config enables it, and mark messages read locally.
 */
package com.valratra.im.uikit.internal.core.chat.processor;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.chatlist.model.MessageIdentifier;
import com.valratra.im.uikit.internal.core.dispatcher.ChatEventDispatcher;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.HistoryMessageOption;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageProcessor {

    /**
     * Page size for every history fetch made in this class.
     */
    public static final int DEFAULT_MESSAGES_COUNT = 20;
    public static final int SCREEN_MESSAGES_COUNT = 10;
    public static final int HISTORY_SHOW_MESSAGE_COUNT = 3;

    /**
     * 初始化消息
     *
     * @param conversationIdentifier 会话标识
     * @param messageIdentifier 消息标识
     * @param callback    回调
     */
    public static void initMessages(@NonNull final ConversationIdentifier conversationIdentifier, @NonNull final MessageIdentifier messageIdentifier, @NonNull final OnMessageCallback callback) {
        ChannelClient.getInstance().getConversation(conversationIdentifier.getType(), conversationIdentifier.getTargetId(), conversationIdentifier.getChannelId(), new IRongCoreCallback.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // A null conversation or a zero unread count skips the unread chain; the caller
                // still gets onUnreadMessage with zero and no mentions before the page loads.
                if (conversation != null && conversation.getUnreadMessageCount() > 0) {
                    initUnreadMessage(conversationIdentifier, messageIdentifier, conversation, callback);
                } else {
                    callback.onUnreadMessage(0, null, Collections.emptyList());
                    getMessages(messageIdentifier, callback);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                callback.onUnreadMessage(0, null, Collections.emptyList());
                getMessages(messageIdentifier, callback);
            }
        });
    }

    /**
     * 初始化未读消息
     *
     * @param conversationIdentifier 会话标识
     * @param messageIdentifier 消息标识
     * @param conversation    会话
     */
    private static void initUnreadMessage(final ConversationIdentifier conversationIdentifier, final MessageIdentifier messageIdentifier, final Conversation conversation, final OnMessageCallback callback) {
        MessageEventDispatcher.getInstance().getTheFirstUnreadMessage(conversationIdentifier, new IResultCallback<Message>() {
            @Override
            public void onResult(Message message) {
                // Only in first-unread mode is the identifier's sentTime moved to that of the
                // first unread message. This changes the shared identifier, which
                // initMentionedMessage and getMessages read later. A null message leaves sentTime
                // as it was and is passed on as null.
                if (message != null && messageIdentifier.isFirstUnReadMessageMode()) {
                    messageIdentifier.setSentTime(message.getSentTime());
                }
                initMentionedMessage(conversationIdentifier, messageIdentifier, message, conversation, callback);
            }

            @Override
            public void onFailed(IRongCoreEnum.CoreErrorCode errorCode) {
                callback.onUnreadMessage(0, null, Collections.emptyList());
                getMessages(messageIdentifier, callback);
            }
        });
    }

    /**
     * 初始化@消息
     *
     * @param conversationIdentifier 会话标识
     * @param messageIdentifier 消息标识
     * @param conversation    会话
     */
    private static void initMentionedMessage(final ConversationIdentifier conversationIdentifier, final MessageIdentifier messageIdentifier, final Message firstUnreadMessage, final Conversation conversation, final OnMessageCallback callback) {
        // Mentions are queried by type and target id only, without the channel id. The unread
        // count reported comes from the conversation fetched in initMessages.
        RongCoreClient.getInstance().getUnreadMentionedMessages(conversationIdentifier.getType(), conversationIdentifier.getTargetId(), new IRongCoreCallback.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (callback != null) {
                    int count = null == conversation ? 0 : conversation.getUnreadMessageCount();
                    callback.onUnreadMessage(count, firstUnreadMessage, messages);

                    // In first-unread mode, messages on both sides of the anchor time are loaded;
                    // in other modes a single page is loaded from the identifier.
                    if (messageIdentifier.isFirstUnReadMessageMode()) {

                        // 以第一条未读消息的发送时间作为查询线索
                        getCombinationMessages(conversationIdentifier, messageIdentifier.getSentTime(), callback);

                    } else {
                        getMessages(messageIdentifier, callback);
                    }
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                callback.onUnreadMessage(0, null, Collections.emptyList());
                getMessages(messageIdentifier, callback);
            }
        });
    }

    /**
     * 获取消息
     *
     * @param identifier 消息标识
     * @param callback   消息列表回调
     */
    public static void getMessages(final MessageIdentifier identifier, final OnMessageCallback callback) {

        // Fetches one page of up to 20 messages anchored at the identifier's sentTime. The order
        // is descending when loading forward and ascending otherwise, and the ascending result is
        // reversed below. Callbacks run in this order: onAfter, then the three-argument
        // onMessageSuccess with every message counted as old (newCount 0), then the one-argument
        // form with the same list.
        ConversationIdentifier conversation = identifier.getConversation();
        HistoryMessageOption option = new HistoryMessageOption();
        option.setDataTime(identifier.getSentTime());
        option.setCount(DEFAULT_MESSAGES_COUNT);
        option.setOrder(identifier.isForward() ? HistoryMessageOption.PullOrder.DESCEND : HistoryMessageOption.PullOrder.ASCEND);

        RongCoreClient.getInstance().getMessages(conversation.getType(), conversation.getTargetId(), option, (messages, errorCode) -> {
            // The error code is not checked; a null list is treated as an empty page and delivered
            // like any other result.
            if (messages == null) {
                messages = Collections.emptyList();
            }

            // 非向前加载时，颠倒消息顺序
            if (!identifier.isForward()) {
                Collections.reverse(messages);
            }

            callback.onAfter();
            callback.onMessageSuccess(0, messages.size(), messages);
            callback.onMessageSuccess(messages);
        });
    }

    /**
     * 获取组合消息
     *
     * @param identifier 会话标识
     * @param sentTime   发送时间
     * @param callback   获取消息回调
     */
    public static void getCombinationMessages(@NonNull final ConversationIdentifier identifier, final long sentTime, @NonNull final OnMessageCallback callback) {
        // allData is built in two steps: the newer messages from this ascending fetch go first,
        // and getMessagesDescend then appends the older ones.
        List<Message> allData = new ArrayList<>();
        HistoryMessageOption option = new HistoryMessageOption();
        option.setDataTime(sentTime - 1); // 减一，以包含发送时间等于 sentTime 的消息
        option.setCount(DEFAULT_MESSAGES_COUNT);
        option.setOrder(HistoryMessageOption.PullOrder.ASCEND);

        ChannelClient.getInstance().getMessages(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), option, new IRongCoreCallback.IGetMessageCallbackEx() {
            @Override
            public void onComplete(List<Message> messages, long syncTimestamp, boolean hasMoreMsg, IRongCoreEnum.CoreErrorCode errorCode) {
                if (messages == null) {
                    messages = Collections.emptyList();
                }

                // Reversing the ascending page puts its latest message first, which matches the
                // descending page appended after it.
                Collections.reverse(messages);
                allData.addAll(messages);

                // This runs on both paths, and onAfter is called once getMessagesDescend returns.
                // When the newer fetch fails, the older side still loads with an empty newer part,
                // so newMessageCount becomes 0.
                getMessagesDescend(allData, identifier, sentTime, callback);
                callback.onAfter();
            }

            @Override
            public void onFail(IRongCoreEnum.CoreErrorCode errorCode) {
                getMessagesDescend(allData, identifier, sentTime, callback);
                callback.onAfter();
            }
        });
    }

    /**
     * 获取逆序消息
     *
     * @param allData    数据
     * @param identifier 会话标识
     * @param sentTime   发送时间
     * @param callback   获取消息回调
     */
    private static void getMessagesDescend(@NonNull List<Message> allData, @NonNull final ConversationIdentifier identifier, long sentTime, @NonNull final OnMessageCallback callback) {
        // Fetches up to 20 messages in descending order from sentTime; these are the older side of
        // the anchor.
        HistoryMessageOption descendOption = new HistoryMessageOption();
        descendOption.setDataTime(sentTime);
        descendOption.setCount(DEFAULT_MESSAGES_COUNT);
        descendOption.setOrder(HistoryMessageOption.PullOrder.DESCEND);
        ChannelClient.getInstance().getMessages(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), descendOption, new IRongCoreCallback.IGetMessageCallbackEx() {
            @Override
            public void onComplete(List<Message> messages, long syncTimestamp, boolean hasMoreMsg, IRongCoreEnum.CoreErrorCode errorCode) {
                if (messages == null) {
                    messages = Collections.emptyList();
                }

                // newMessageCount counts the newer part at the front. For example, 5 newer and 20
                // older messages give onMessageSuccess(5, 20, a 25-item list). As in getMessages,
                // the one-argument callback then gets the same list; on failure only it gets the
                // partial list.
                int newMessageCount = allData.size();
                if (!messages.isEmpty()) {
                    allData.addAll(messages);
                }
                callback.onMessageSuccess(newMessageCount, messages.size(), allData);
                callback.onMessageSuccess(allData);
            }

            @Override
            public void onFail(IRongCoreEnum.CoreErrorCode errorCode) {
                callback.onMessageSuccess(allData);
            }
        });
    }

    /**
     * 发送已读回执消息
     *
     * @param identifier 会话标识
     * @param messages   消息集合
     */
    public static void sendMessageReadReceipt(@NonNull final ConversationIdentifier identifier, @NonNull List<Message> messages, long sendTime) {
        // Only received messages that are not yet read count as unread here.
        List<Message> unreadMessages = new ArrayList<>();
        for (Message message : messages) {
            // 0.当前是发件箱消息（我发给对方的消息），不需要发送已读回执
            // 1.当前消息已读的，不需要发送已读回执
            if (!Message.MessageDirection.SEND.equals(message.getMessageDirection()) && !message.getReceivedStatus().isRead()) {
                unreadMessages.add(message);
            }
        }
        if (!unreadMessages.isEmpty()) {
            //历史消息里最后一个未读的消息UId
            int index = unreadMessages.size() - 1;
            // Example: for [A received unread, B sent, C received unread], the start UID is C (the
            // last unread message in list order) and the end UID is A (the first item of
            // messages).
            String startMessageUid = unreadMessages.get(index).getUId();
            //加载到的最新一条消息UId
            String endMessageUid = messages.get(0).getUId();

            if (ConfigCenter.getFeatureConfig().isReadReceiptEnabled()) {
                boolean isPrivateChat = Conversation.ConversationType.PRIVATE.equals(identifier.getType());
                // Private chats send an empty start UID; other conversation types send the start
                // UID.
                ChatEventDispatcher.getInstance().sendReadReceiptMessage(identifier, isPrivateChat ? "" : startMessageUid, endMessageUid);
            }

            // Every message in the list is marked read, including sent and already-read ones, and
            // this happens even when read receipts are disabled.
            for (Message message : messages) {
                MessageEventDispatcher.getInstance().setReceivedStatusReadAndCleanUnreadStatus(identifier, message);
            }

            // sendTime only decides whether the sync runs; the time that is synced is the sent
            // time of the first message in the list.
            if (sendTime > 0) {
                ChatEventDispatcher.getInstance().syncConversationReadStatus(identifier, messages.get(0).getSentTime());
            }
        }
    }

    /**
     * 发送已读回执消息
     *
     * @param identifier 会话标识
     */
    public static void sendReceivedMessageReadReceipt(@NonNull ConversationIdentifier identifier, @NonNull UiMessage uiMessage) {
        // Sent messages and already-read messages are skipped entirely. Otherwise the receipt uses
        // the message's UID as both start and end, and the sync and local marking run even when
        // receipts are disabled.
        if (Message.MessageDirection.SEND.equals(uiMessage.getMessageDirection())) {
            return;
        }
        
        if (uiMessage.getReceivedStatus().isRead()) {
            return;
        }

        if (ConfigCenter.getFeatureConfig().isReadReceiptEnabled()) {
            ChatEventDispatcher.getInstance().sendReadReceiptMessage(identifier, uiMessage.getUid(), uiMessage.getUid());
        }

        ChatEventDispatcher.getInstance().syncConversationReadStatus(identifier, uiMessage.getSentTime());
        MessageEventDispatcher.getInstance().setReceivedStatusReadAndCleanUnreadStatus(identifier, uiMessage.getMessage());
    }


    /**
     * 快速发送已读回执
     *
     * @param identifier 会话标识
     */
    public static void quickSendReadReceipt(@NonNull final ConversationIdentifier identifier) {
        MessageEventDispatcher.getInstance().getTheFirstUnreadMessage(identifier, new IResultCallback<Message>() {
            @Override
            public void onResult(Message message) {
                // With no unread message there is nothing to acknowledge, so nothing is sent or
                // synced.
                if (message == null) {
                    return;
                }
                // Fetches the single latest message, so the range from the first unread message up
                // to it can be marked read.
                RongCoreClient.getInstance().getLatestMessages(message.getConversationType(), message.getTargetId(), 1, new IRongCoreCallback.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (messages.isEmpty()) {
                            return;
                        }
                        //历史消息里最后一个未读的消息UId
                        String startMessageUid = message.getUId();
                        //加载到的最新一条消息UId
                        String endMessageUid = messages.get(0).getUId();
                        long endMessageSentTime = messages.get(0).getSentTime();

                        if (ConfigCenter.getFeatureConfig().isReadReceiptEnabled()) {
                            ChatEventDispatcher.getInstance().sendReadReceiptMessage(identifier, startMessageUid, endMessageUid);
                        }
                        ChatEventDispatcher.getInstance().syncConversationReadStatus(identifier, endMessageSentTime);
                        ChatEventDispatcher.getInstance().clearMessagesUnreadStatus(identifier);
                    }

                    // A failed query leaves receipts, read status and unread state unchanged.
                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode e) {

                    }
                });
            }
        });
    }

    /**
     * Every method has an empty default, so implementers override only what they need. In the
     * flows here, onUnreadMessage always comes before any message callback.
     */
    public interface OnMessageCallback {

        /**
         * unreadMessageCount comes from the conversation and firstUnreadMessage may be null. The
         * mention list is empty on every fallback path.
         */
        default void onUnreadMessage(int unreadMessageCount, Message firstUnreadMessage, List<Message> unReadMentionedMessages) {
        }

        /**
         * 原始消息回调，可用于计算数据位置
         */
        default void onMessageSuccess(int newCount, int oldCount, List<Message> messages) {
        }

        /**
         * 最终消息回调
         */
        default void onMessageSuccess(List<Message> messages) {
        }

        /**
         * In getMessages this runs before the message callbacks; in getCombinationMessages it is
         * called after getMessagesDescend returns.
         */
        default void onAfter() {
        }
    }

}
