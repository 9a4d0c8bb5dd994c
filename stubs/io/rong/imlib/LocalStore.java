/* Stand-in for the IM SDK's local message database (local replacement, see README). */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.GroupMessageReader;
import io.rong.imlib.model.HistoryMessageOption;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfoV4;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

/**
 * The process-wide in-memory store shared by RongCoreClient, ChannelClient and LocalServer:
 * conversations and their messages. It hands out copies, so callers may change what they get.
 * A conversation is keyed by type, target id and channel id (null counts as "").
 */
final class LocalStore {

    /** Oldest first; equal times in storing order. */
    private static final Comparator<Message> BY_TIME = new Comparator<Message>() {
        @Override
        public int compare(Message m1, Message m2) {
            int byTime = Long.compare(m1.getSentTime(), m2.getSentTime());
            return byTime != 0 ? byTime : Integer.compare(m1.getMessageId(), m2.getMessageId());
        }
    };

    private static final Map<String, Conv> sConversations = new HashMap<>();
    private static final Map<Integer, Message> sMessages = new LinkedHashMap<>();
    private static int sLastMessageId;

    private LocalStore() {}

    /** State of one conversation; its messages are those in sMessages with its key. */
    private static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final String channelId;
        /** Shown in the conversation list (has had a message since it was last removed). */
        boolean listed;
        boolean top;
        IRongCoreEnum.PushNotificationLevel level =
                IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE;
        String draft = "";
        /** Sent time of the newest message it has had. */
        long time;

        Conv(Conversation.ConversationType type, String targetId, String channelId) {
            this.type = type;
            this.targetId = targetId;
            this.channelId = channelId;
        }
    }

    static String key(Conversation.ConversationType type, String targetId, String channelId) {
        return type.getValue() + "/" + targetId + "/" + (channelId == null ? "" : channelId);
    }

    private static String key(Message message) {
        return key(message.getConversationType(), message.getTargetId(), message.getChannelId());
    }

    private static Conv conv(Conversation.ConversationType type, String targetId, String channelId) {
        String key = key(type, targetId, channelId);
        Conv conv = sConversations.get(key);
        if (conv == null) {
            conv = new Conv(type, targetId, channelId == null ? "" : channelId);
            sConversations.put(key, conv);
        }
        return conv;
    }

    /** Bit 0 of the content's MessageTag flag; content without a tag is stored too. */
    private static boolean isStored(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null || (tag.flag() & 1) == 1;
    }

    /** Bit 1 of the content's MessageTag flag. */
    private static boolean isCounted(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag != null && (tag.flag() & 2) == 2;
    }

    private static boolean isUnread(Message message) {
        return message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && !message.getReceivedStatus().isRead()
                && isCounted(message.getContent());
    }

    static String newUId() {
        return UUID.randomUUID().toString();
    }

    /** A copy sharing the content object. */
    static Message copy(Message message) {
        Message copy = Message.obtain(message.getTargetId(), message.getConversationType(), message.getContent());
        copy.setMessageId(message.getMessageId());
        copy.setChannelId(message.getChannelId());
        copy.setSenderUserId(message.getSenderUserId());
        copy.setMessageDirection(message.getMessageDirection());
        copy.setSentStatus(message.getSentStatus());
        // Only the read flag carries over into the copy. The SDK's ReceivedStatus also has other
        // flags, such as listened or downloaded, and this copy drops them.
        Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus();
        if (message.getReceivedStatus().isRead()) {
            receivedStatus.setRead();
        }
        copy.setReceivedStatus(receivedStatus);
        copy.setSentTime(message.getSentTime());
        copy.setUId(message.getUId());
        ReadReceiptInfoV4 info = message.getReadReceiptInfoV4();
        if (info != null) {
            ReadReceiptInfoV4 infoCopy = new ReadReceiptInfoV4();
            infoCopy.setReadCount(info.getReadCount());
            infoCopy.setTotalCount(info.getTotalCount());
            if (info.getRespondUserIdList() != null) {
                infoCopy.setRespondUserIdList(new ArrayList<>(info.getRespondUserIdList()));
            }
            copy.setReadReceiptInfoV4(infoCopy);
        }
        return copy;
    }

    private static List<Message> copies(List<Message> messages) {
        List<Message> copies = new ArrayList<>();
        for (Message message : messages) {
            copies.add(copy(message));
        }
        return copies;
    }

    /** Messages of the conversation, oldest first. */
    private static List<Message> messagesOf(String key) {
        List<Message> list = new ArrayList<>();
        for (Message message : sMessages.values()) {
            if (key.equals(key(message))) {
                list.add(message);
            }
        }
        Collections.sort(list, BY_TIME);
        return list;
    }

    /**
     * Stores a copy of a new message (a positive id if its content is stored at all) and lists its
     * conversation; returns the stored copy.
     */
    static synchronized Message insert(Message message) {
        Message stored = copy(message);
        if (isStored(stored.getContent())) {
            stored.setMessageId(++sLastMessageId);
            sMessages.put(stored.getMessageId(), stored);
        }
        Conv conv = conv(stored.getConversationType(), stored.getTargetId(), stored.getChannelId());
        conv.listed = true;
        conv.time = Math.max(conv.time, stored.getSentTime());
        return copy(stored);
    }

    /**
     * Starts a send: an already stored message keeps its id, takes the given content and is sent
     * anew; any other message is stored as a new outgoing one from userId. Returns the stored
     * copy, SENDING with the current time.
     */
    static synchronized Message attach(Message message, String userId) {
        Message stored = sMessages.get(message.getMessageId());
        long now = System.currentTimeMillis();
        if (stored == null) {
            Message outgoing = copy(message);
            outgoing.setMessageId(0);
            outgoing.setMessageDirection(Message.MessageDirection.SEND);
            outgoing.setSenderUserId(userId);
            outgoing.setSentStatus(Message.SentStatus.SENDING);
            outgoing.setSentTime(now);
            return insert(outgoing);
        }
        stored.setContent(message.getContent());
        stored.setSentStatus(Message.SentStatus.SENDING);
        stored.setSentTime(now);
        Conv conv = conv(stored.getConversationType(), stored.getTargetId(), stored.getChannelId());
        conv.listed = true;
        conv.time = Math.max(conv.time, now);
        return copy(stored);
    }

    /** Writes the sent status and UId of message to its stored original, if still there. */
    static synchronized void saveSendResult(Message message) {
        Message stored = sMessages.get(message.getMessageId());
        if (stored != null) {
            stored.setSentStatus(message.getSentStatus());
            stored.setUId(message.getUId());
        }
    }

    /** Copy of the stored message, null if not stored. */
    static synchronized Message get(int messageId) {
        Message stored = sMessages.get(messageId);
        return stored == null ? null : copy(stored);
    }

    private static Message findByUId(String messageUId) {
        for (Message message : sMessages.values()) {
            if (messageUId.equals(message.getUId())) {
                return message;
            }
        }
        return null;
    }

    static synchronized boolean setSentStatus(int messageId, Message.SentStatus status) {
        Message stored = sMessages.get(messageId);
        if (stored == null) {
            return false;
        }
        stored.setSentStatus(status);
        return true;
    }

    static synchronized boolean setReceivedStatus(int messageId, Message.ReceivedStatus status) {
        Message stored = sMessages.get(messageId);
        if (stored == null) {
            return false;
        }
        // Only the read flag is stored. A status without it never clears an earlier read. The
        // SDK's setMessageReceivedStatus stores the whole status.
        if (status.isRead()) {
            stored.getReceivedStatus().setRead();
        }
        return true;
    }

    static synchronized void delete(int[] messageIds) {
        for (int messageId : messageIds) {
            sMessages.remove(messageId);
        }
    }

    /** Deletes the conversation's messages sent at or before recordTime (all if recordTime <= 0). */
    static synchronized void clear(String key, long recordTime) {
        for (Message message : messagesOf(key)) {
            if (recordTime <= 0 || message.getSentTime() <= recordTime) {
                sMessages.remove(message.getMessageId());
            }
        }
    }

    /** Replaces the content of the stored message by a RecallNotificationMessage from operatorId. */
    private static RecallNotificationMessage recall(Message stored, String operatorId) {
        MessageContent content = stored.getContent();
        String text = content instanceof TextMessage ? ((TextMessage) content).getContent() : null;
        RecallNotificationMessage notification = new RecallNotificationMessage(
                operatorId, System.currentTimeMillis(), stored.getObjectName(), text);
        stored.setContent(notification);
        return notification;
    }

    /** Recall of the stored message by operatorId; null if it is not stored. */
    static synchronized RecallNotificationMessage recall(int messageId, String operatorId) {
        Message stored = sMessages.get(messageId);
        return stored == null ? null : recall(stored, operatorId);
    }

    /** Recall by its sender of the message with this UId; returns the recalled copy, or null. */
    static synchronized Message recallBySender(String messageUId) {
        Message stored = findByUId(messageUId);
        if (stored == null) {
            return null;
        }
        recall(stored, stored.getSenderUserId());
        return copy(stored);
    }

    /** Marks the conversation's received messages sent at or before time read. */
    static synchronized void markRead(String key, long time) {
        for (Message message : messagesOf(key)) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && message.getSentTime() <= time) {
                message.getReceivedStatus().setRead();
            }
        }
    }

    /** Marks the conversation's SENT outgoing messages sent at or before time READ. */
    static synchronized void markSentRead(String key, long time) {
        for (Message message : messagesOf(key)) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND
                    && message.getSentStatus() == Message.SentStatus.SENT
                    && message.getSentTime() <= time) {
                message.setSentStatus(Message.SentStatus.READ);
            }
        }
    }

    /**
     * Records that readerId has read the message with this UId in the conversation, of totalCount
     * members; returns its updated receipt info, null if the message is not there.
     */
    static synchronized ReadReceiptInfoV4 addGroupReader(String key, String messageUId, String readerId, int totalCount) {
        Message stored = findByUId(messageUId);
        if (stored == null || !key.equals(key(stored))) {
            return null;
        }
        ReadReceiptInfoV4 info = stored.getReadReceiptInfoV4();
        if (info == null) {
            info = new ReadReceiptInfoV4();
            info.setRespondUserIdList(new ArrayList<GroupMessageReader>());
            stored.setReadReceiptInfoV4(info);
        }
        boolean known = false;
        for (GroupMessageReader reader : info.getRespondUserIdList()) {
            known |= reader.getUserId().equals(readerId);
        }
        if (!known) {
            info.getRespondUserIdList().add(new GroupMessageReader(readerId, System.currentTimeMillis()));
        }
        info.setReadCount(info.getRespondUserIdList().size());
        info.setTotalCount(totalCount);
        return copy(stored).getReadReceiptInfoV4();
    }

    /** Copy of the message with this UId in the conversation, null if none. */
    static synchronized Message getByUId(String key, String messageUId) {
        Message stored = findByUId(messageUId);
        return stored == null || !key.equals(key(stored)) ? null : copy(stored);
    }

    /**
     * One page of history: DESCEND = sent before dataTime (all if dataTime <= 0), newest first;
     * ASCEND = sent after dataTime, oldest first. Returns up to count + 1 messages, so the caller
     * can tell whether there are more.
     */
    static synchronized List<Message> history(String key, HistoryMessageOption option) {
        List<Message> all = messagesOf(key);
        List<Message> page = new ArrayList<>();
        if (option.getOrder() == HistoryMessageOption.PullOrder.ASCEND) {
            for (Message message : all) {
                if (page.size() <= option.getCount() && message.getSentTime() > option.getDataTime()) {
                    page.add(message);
                }
            }
        } else {
            Collections.reverse(all);
            for (Message message : all) {
                if (page.size() <= option.getCount()
                        && (option.getDataTime() <= 0 || message.getSentTime() < option.getDataTime())) {
                    page.add(message);
                }
            }
        }
        return copies(page);
    }

    /** The newest count messages, newest first. */
    static synchronized List<Message> latest(String key, int count) {
        List<Message> all = messagesOf(key);
        Collections.reverse(all);
        return copies(all.subList(0, Math.min(count, all.size())));
    }

    /** The oldest unread received message, null if none. */
    static synchronized Message firstUnread(String key) {
        for (Message message : messagesOf(key)) {
            if (isUnread(message)) {
                return copy(message);
            }
        }
        return null;
    }

    /** Unread received messages that mention userId (or everyone), oldest first. */
    static synchronized List<Message> unreadMentions(String key, String userId) {
        List<Message> list = new ArrayList<>();
        for (Message message : messagesOf(key)) {
            MentionedInfo info = message.getContent().getMentionedInfo();
            if (isUnread(message) && info != null
                    && (info.getType() == MentionedInfo.MentionedType.ALL
                    || info.getMentionedUserIdList() != null && info.getMentionedUserIdList().contains(userId))) {
                list.add(message);
            }
        }
        return copies(list);
    }

    private static Conversation snapshot(Conv conv) {
        Conversation conversation = new Conversation();
        conversation.setConversationType(conv.type);
        conversation.setTargetId(conv.targetId);
        conversation.setChannelId(conv.channelId);
        conversation.setTop(conv.top);
        conversation.setPushNotificationLevel(conv.level.getValue());
        conversation.setNotificationStatus(notificationStatus(conv.level));
        conversation.setDraft(conv.draft);
        conversation.setSentTime(conv.time);
        int unread = 0;
        Message latest = null;
        for (Message message : messagesOf(key(conv.type, conv.targetId, conv.channelId))) {
            latest = message;
            if (isUnread(message)) {
                unread++;
            }
        }
        if (latest != null) {
            conversation.setLatestMessage(latest.getContent());
            conversation.setLatestMessageId(latest.getMessageId());
            conversation.setSentTime(latest.getSentTime());
            conversation.setSentStatus(latest.getSentStatus());
            conversation.setSenderUserId(latest.getSenderUserId());
        }
        // The mentioned count, the received time and the latest message's object name are not
        // filled in here, although the SDK's conversations carry them.
        conversation.setUnreadMessageCount(unread);
        return conversation;
    }

    static Conversation.ConversationNotificationStatus notificationStatus(IRongCoreEnum.PushNotificationLevel level) {
        return level == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE
                ? Conversation.ConversationNotificationStatus.NOTIFY
                : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
    }

    /** Snapshot of a listed conversation, null if it is not in the list. */
    static synchronized Conversation getConversation(String key) {
        Conv conv = sConversations.get(key);
        return conv == null || !conv.listed ? null : snapshot(conv);
    }

    /**
     * Listed conversations of the given types whose newest message was sent before timestamp (all
     * if timestamp <= 0): the newest count of them, pinned ones first, then newest first.
     */
    static synchronized List<Conversation> conversationPage(long timestamp, int count, Conversation.ConversationType... types) {
        List<Conversation> all = new ArrayList<>();
        for (Conv conv : sConversations.values()) {
            if (!conv.listed) {
                continue;
            }
            for (Conversation.ConversationType type : types) {
                if (conv.type == type) {
                    Conversation conversation = snapshot(conv);
                    if (timestamp <= 0 || conversation.getSentTime() < timestamp) {
                        all.add(conversation);
                    }
                }
            }
        }
        Collections.sort(all, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation c1, Conversation c2) {
                return Long.compare(c2.getSentTime(), c1.getSentTime());
            }
        });
        List<Conversation> page = new ArrayList<>(all.subList(0, Math.min(count, all.size())));
        Collections.sort(page, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation c1, Conversation c2) {
                return Boolean.compare(c2.isTop(), c1.isTop());
            }
        });
        return page;
    }

    /** Takes the conversation off the list, unpinned and without draft; its messages stay. */
    static synchronized void remove(String key) {
        Conv conv = sConversations.get(key);
        if (conv != null) {
            conv.listed = false;
            conv.top = false;
            conv.draft = "";
        }
    }

    static synchronized void setTop(Conversation.ConversationType type, String targetId, String channelId, boolean top) {
        conv(type, targetId, channelId).top = top;
    }

    static synchronized void setLevel(Conversation.ConversationType type, String targetId, String channelId,
                                      IRongCoreEnum.PushNotificationLevel level) {
        conv(type, targetId, channelId).level = level;
    }

    static synchronized IRongCoreEnum.PushNotificationLevel getLevel(Conversation.ConversationType type, String targetId, String channelId) {
        return conv(type, targetId, channelId).level;
    }

    static synchronized void setDraft(Conversation.ConversationType type, String targetId, String channelId, String draft) {
        conv(type, targetId, channelId).draft = draft;
    }

    static synchronized String getDraft(Conversation.ConversationType type, String targetId, String channelId) {
        return conv(type, targetId, channelId).draft;
    }
}
