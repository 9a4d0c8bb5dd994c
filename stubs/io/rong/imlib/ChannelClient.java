/* Stand-in for the IM SDK's channel-aware client (local replacement, see README). */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.ClearMessageOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.GroupMessageReader;
import io.rong.imlib.model.HistoryMessageOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfoV4;
import io.rong.imlib.typingmessage.TypingMessageManager;

/**
 * The client calls that name a channel, over the same local store as RongCoreClient; a
 * process-wide singleton. Callbacks run on the main thread.
 */
public class ChannelClient {

    private static final ChannelClient sInstance = new ChannelClient();

    volatile IConversationChannelListener.ConversationChannelSyncConversationReadStatusListener syncReadStatusListener;

    private ChannelClient() {}

    public static ChannelClient getInstance() {
        return sInstance;
    }

    public void setSyncConversationReadStatusListener(
            IConversationChannelListener.ConversationChannelSyncConversationReadStatusListener listener) {
        syncReadStatusListener = listener;
    }

    /** Stores a new outgoing message from the current user without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, String channelId,
                                      Message.SentStatus sentStatus, MessageContent content, long sentTime,
                                      IRongCoreCallback.ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setChannelId(channelId);
        message.setSenderUserId(RongCoreClient.getInstance().getCurrentUserId());
        message.setSentStatus(sentStatus);
        message.setSentTime(sentTime);
        RongCoreClient.success(callback, LocalStore.insert(message));
    }

    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String channelId,
                                 String typingContentType) {
        TypingMessageManager.getInstance().sendTypingStatus(type, targetId, typingContentType);
    }

    /** The receipt goes to the peer; the local store has none to tell. */
    public void sendReadReceiptMessageV4(Conversation.ConversationType type, String targetId, String channelId,
                                         String startMsgUid, String endMsgUid,
                                         IRongCoreCallback.OperationCallback callback) {
        RongCoreClient.success(callback);
    }

    /** Marks the messages received up to timestamp read. */
    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, String channelId,
                                           long timestamp, IRongCoreCallback.OperationCallback callback) {
        LocalStore.markRead(LocalStore.key(type, targetId, channelId), timestamp);
        RongCoreClient.success(callback);
    }

    /** Marks all received messages read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, String channelId,
                                          IRongCoreCallback.ResultCallback<Boolean> callback) {
        LocalStore.markRead(LocalStore.key(type, targetId, channelId), Long.MAX_VALUE);
        RongCoreClient.success(callback, true);
    }

    /** Marks the messages received up to timestamp read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, String channelId,
                                          long timestamp, IRongCoreCallback.OperationCallback callback) {
        LocalStore.markRead(LocalStore.key(type, targetId, channelId), timestamp);
        RongCoreClient.success(callback);
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String channelId,
                                     String draft, IRongCoreCallback.ResultCallback<Boolean> callback) {
        LocalStore.setDraft(type, targetId, channelId, draft);
        RongCoreClient.success(callback, true);
    }

    /** The saved draft, "" if none. */
    public void getTextMessageDraft(Conversation.ConversationType type, String targetId, String channelId,
                                    IRongCoreCallback.ResultCallback<String> callback) {
        RongCoreClient.success(callback, LocalStore.getDraft(type, targetId, channelId));
    }

    public void setConversationChannelNotificationLevel(Conversation.ConversationType type, String targetId,
                                                        String channelId, IRongCoreEnum.PushNotificationLevel level,
                                                        IRongCoreCallback.OperationCallback callback) {
        LocalStore.setLevel(type, targetId, channelId, level);
        RongCoreClient.success(callback);
    }

    /** Level of the conversation on channel "", ALL_MESSAGE unless set. */
    public void getConversationNotificationLevel(Conversation.ConversationType type, String targetId,
                                                 IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel> callback) {
        getConversationNotificationLevel(type, targetId, "", callback);
    }

    /** Level of the conversation on the channel, ALL_MESSAGE unless set. */
    public void getConversationNotificationLevel(Conversation.ConversationType type, String targetId, String channelId,
                                                 IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel> callback) {
        RongCoreClient.success(callback, LocalStore.getLevel(type, targetId, channelId));
    }

    /** DO_NOT_DISTURB unless the level is ALL_MESSAGE. */
    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId, String channelId,
                                                  IRongCoreCallback.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongCoreClient.success(callback,
                LocalStore.notificationStatus(LocalStore.getLevel(type, targetId, channelId)));
    }

    /** Stores DO_NOT_DISTURB as level BLOCKED, NOTIFY as ALL_MESSAGE. */
    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId, String channelId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  IRongCoreCallback.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        LocalStore.setLevel(type, targetId, channelId,
                status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                        ? IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED
                        : IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE);
        RongCoreClient.success(callback, status);
    }

    /** The listed conversation, null if it is not in the list. */
    public void getConversation(Conversation.ConversationType type, String targetId, String channelId,
                                IRongCoreCallback.ResultCallback<Conversation> callback) {
        RongCoreClient.success(callback, LocalStore.getConversation(LocalStore.key(type, targetId, channelId)));
    }

    /** One page of history (see HistoryMessageOption); syncTimestamp is the last message's time. */
    public void getMessages(Conversation.ConversationType type, String targetId, String channelId,
                            HistoryMessageOption option, final IRongCoreCallback.IGetMessageCallbackEx callback) {
        final List<Message> page = LocalStore.history(LocalStore.key(type, targetId, channelId), option);
        final boolean hasMore = page.size() > option.getCount();
        if (hasMore) {
            page.remove(page.size() - 1);
        }
        final long syncTimestamp = page.isEmpty() ? 0 : page.get(page.size() - 1).getSentTime();
        RongCoreClient.MAIN.post(() -> callback.onComplete(page, syncTimestamp, hasMore, null));
    }

    /** Read count, member count and readers of my group message messageUId. */
    public void getMessageReadReceiptV4(String targetId, String channelId, String messageUId,
                                        final IRongCoreCallback.ResultCallbackEx<Integer, Integer, List<GroupMessageReader>> callback) {
        Message message = LocalStore.getByUId(
                LocalStore.key(Conversation.ConversationType.GROUP, targetId, channelId), messageUId);
        if (message == null) {
            RongCoreClient.MAIN.post(() -> callback.onError(CoreErrorCode.RC_MESSAGE_NOT_FOUND));
            return;
        }
        final ReadReceiptInfoV4 info = message.getReadReceiptInfoV4() != null
                ? message.getReadReceiptInfoV4() : new ReadReceiptInfoV4();
        final List<GroupMessageReader> readers = info.getRespondUserIdList() != null
                ? info.getRespondUserIdList() : new ArrayList<GroupMessageReader>();
        RongCoreClient.MAIN.post(() -> callback.onSuccess(info.getReadCount(), info.getTotalCount(), readers));
    }

    /** Takes the conversations off the list; their messages stay. */
    public void removeConversations(List<ConversationIdentifier> identifiers,
                                    IRongCoreCallback.ResultCallback<Boolean> callback) {
        for (ConversationIdentifier identifier : identifiers) {
            LocalStore.remove(LocalStore.key(identifier.getType(), identifier.getTargetId(), identifier.getChannelId()));
        }
        RongCoreClient.success(callback, true);
    }

    /** Pins or unpins the conversations; the second flag has no meaning here. */
    public void setConversationsToTop(List<ConversationIdentifier> identifiers, boolean isTop, boolean needCreate,
                                      IRongCoreCallback.ResultCallback<Boolean> callback) {
        for (ConversationIdentifier identifier : identifiers) {
            LocalStore.setTop(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), isTop);
        }
        RongCoreClient.success(callback, true);
    }

    public void setConversationsNotificationLevel(List<ConversationIdentifier> identifiers,
                                                  IRongCoreEnum.PushNotificationLevel level,
                                                  IRongCoreCallback.OperationCallback callback) {
        for (ConversationIdentifier identifier : identifiers) {
            LocalStore.setLevel(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), level);
        }
        RongCoreClient.success(callback);
    }

    /** Deletes, per option, the messages sent at or before its timestamp (0 = all). */
    public void clearRemoteMessages(List<ClearMessageOption> options, boolean deleteRemote,
                                    IRongCoreCallback.OperationCallback callback) {
        for (ClearMessageOption option : options) {
            LocalStore.clear(LocalStore.key(option.getType(), option.getTargetId(), option.getChannelId()),
                    option.getTimestamp());
        }
        RongCoreClient.success(callback);
    }
}
