package com.valratra.im.uikit.internal.core.chat.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.OnDataChangeListener;
import com.valratra.im.uikit.internal.core.chat.event.MessageEventState;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.core.chat.processor.MessageProcessor;
import com.valratra.im.uikit.internal.core.chatlist.model.MessageIdentifier;
import com.valratra.im.uikit.internal.core.wrappers.IMessageListCollectionWrapper;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息数据处理: holds the loaded rows (oldest first, newest at the end), the unread, new and @
 * counters behind the bubbles, and pages older (refresh) and newer (loadMore) history.
 */
public abstract class MessageDataProcessorHandler extends MessageEventDispatchHandler {

    // 第一条未读消息模式: the list is a window that does not reach the newest message
    protected boolean isFirstUnReadMessageMode;
    // 列表是否在底部
    protected boolean isScrollToBottom = true;
    protected boolean isLoading;
    protected Message mFirstUnreadMessage;
    // 未读 @ 消息，最早的在前
    protected final List<Message> mUnReadMentionMessages = new ArrayList<>();
    // 可见区域 (adapter positions)
    protected int mFirstVisiblePos;
    protected int mLastVisiblePos;
    // 历史未读气泡 / 新消息气泡当前显示的数
    protected int mUnreadMessageCountBefore;
    protected int mUnreadMessageCountAfter;
    // 不在底部时收到的新消息
    protected final List<UiMessage> mNewUnReadMessages = new ArrayList<>();
    // 会话未读数
    protected int mUnreadMessageCount;
    protected OnDataChangeListener<List<UiMessage>> onDataChangeListener;
    // 多选选中的消息
    protected final List<UiMessage> mSelectedUiMessage = new ArrayList<>();

    public MessageDataProcessorHandler(
            @NonNull IMessageListCollectionWrapper wrapper,
            @NonNull ConversationIdentifier identifier) {
        super(wrapper, identifier);
    }

    /** 加载更早的消息 (pull down) */
    protected void refresh() {
        if (isLoading) {
            postPageEvent(new MessageUiEvent(MessageEventState.REFRESH_FINISH));
            return;
        }
        isLoading = true;
        long sentTime = getUiMessages().isEmpty() ? 0 : getUiMessages().get(0).getSentTime();
        MessageIdentifier identifier = MessageIdentifier.obtain(getIdentifier(), sentTime, true);
        MessageProcessor.getMessages(identifier, new MessageProcessor.OnMessageCallback() {
            @Override
            public void onMessageSuccess(List<Message> messages) {
                convertRefreshMessages(messages);
            }

            @Override
            public void onAfter() {
                isLoading = false;
                postPageEvent(new MessageUiEvent(MessageEventState.REFRESH_FINISH));
            }
        });
    }

    /** 加载更新的消息 (pull up); nothing to load once the newest message is in the list */
    protected void loadMore() {
        if (isLoading || isLastPage || getUiMessages().isEmpty()) {
            loadMoreFinish();
            return;
        }
        isLoading = true;
        long sentTime = getUiMessages().get(getUiMessages().size() - 1).getSentTime();
        MessageIdentifier identifier = MessageIdentifier.obtain(getIdentifier(), sentTime, false);
        MessageProcessor.getMessages(identifier, new MessageProcessor.OnMessageCallback() {
            @Override
            public void onMessageSuccess(List<Message> messages) {
                if (messages.size() < MessageProcessor.DEFAULT_MESSAGES_COUNT) {
                    setLastPage(true);
                }
                convertRefreshMessages(messages);
            }

            @Override
            public void onAfter() {
                isLoading = false;
                loadMoreFinish();
            }
        });
    }

    protected void loadMoreFinish() {
        postPageEvent(new MessageUiEvent(MessageEventState.LOAD_FINISH));
    }

    /**
     * Adds the messages (newest first, as MessageProcessor delivers them) to the rows in sent-time
     * order, skipping ids already loaded, marks them read and publishes the rows.
     */
    protected void convertRefreshMessages(List<Message> messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (findPositionByMessageId(message.getMessageId()) < 0) {
                getUiMessages().add(findInsertPosition(message.getSentTime()), mapUiMessage(message));
            }
        }
        if (!messages.isEmpty()) {
            MessageProcessor.sendMessageReadReceipt(getIdentifier(), messages, messages.get(0).getSentTime());
        }
        getWrapper().onMessageListLoaded(getUiMessages());
    }

    /**
     * Replaces the rows with a page loaded newer from some point; a full page means newer messages
     * are left, so the list is a window again (first unread mode).
     */
    protected void reLoadMessage(List<Message> messages) {
        getUiMessages().clear();
        boolean lastPage = messages.size() < MessageProcessor.DEFAULT_MESSAGES_COUNT;
        setLastPage(lastPage);
        setMessageListMode(!lastPage);
        convertRefreshMessages(messages);
    }

    /** Index after the last row sent at or before sentTime. */
    private int findInsertPosition(long sentTime) {
        for (int i = getUiMessages().size() - 1; i >= 0; i--) {
            if (getUiMessages().get(i).getSentTime() <= sentTime) {
                return i + 1;
            }
        }
        return 0;
    }

    protected void setMessageListMode(boolean firstUnreadMode) {
        isFirstUnReadMessageMode = firstUnreadMode;
    }

    protected void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    protected void setUnreadMessageCount(int count) {
        mUnreadMessageCount = count;
    }

    protected void setFirstUnreadMessage(Message message) {
        mFirstUnreadMessage = message;
    }

    protected int getFirstUnreadMessageId() {
        return mFirstUnreadMessage == null ? -1 : mFirstUnreadMessage.getMessageId();
    }

    @Nullable
    @Override
    protected UiMessage findUiMessage(int messageId) {
        int position = findPositionByMessageId(messageId);
        return position < 0 ? null : getUiMessages().get(position);
    }

    @Override
    protected int findPositionByMessageId(int messageId) {
        List<UiMessage> messages = getUiMessages();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    protected int findPositionByMessageUid(String uid) {
        if (uid == null) {
            return -1;
        }
        List<UiMessage> messages = getUiMessages();
        for (int i = 0; i < messages.size(); i++) {
            if (uid.equals(messages.get(i).getUid())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void removeUiMessage(int messageId) {
        int position = findPositionByMessageId(messageId);
        if (position >= 0) {
            getUiMessages().remove(position);
            getWrapper().onMessageListLoaded(getUiMessages());
        }
    }

    @Override
    protected void postPageEvent(@NonNull MessageUiEvent pageEvent) {
        getWrapper().onPostPageEvent(pageEvent);
    }

    /** Positions come from the adapter, whose rows may lag behind; they are kept inside the rows. */
    protected void updateVisiblePositionState(int firstPos, int lastPos) {
        int max = getUiMessages().size() - 1;
        mFirstVisiblePos = Math.max(0, Math.min(firstPos, max));
        mLastVisiblePos = Math.max(0, Math.min(lastPos, max));
    }

    /** On screen, or just added while the list sits at the bottom. */
    @Override
    protected boolean isMessageVisibleItem(UiMessage message) {
        int position = findPositionByMessageId(message.getMessageId());
        return position >= 0
                && (isScrollToBottom || position >= mFirstVisiblePos && position <= mLastVisiblePos);
    }

    protected boolean isFirstUnReadMessageVisible() {
        int position = findPositionByMessageId(getFirstUnreadMessageId());
        return position >= mFirstVisiblePos && position <= mLastVisiblePos;
    }

    /** Messages from another conversation, or already in the list, are not added again. */
    protected boolean isFilterSentMessage(Message message) {
        return !isSameConversationMessage(message) || findUiMessage(message.getMessageId()) != null;
    }

    // region 新消息气泡

    /** Only received messages that count as unread go to the new message bubble. */
    protected boolean shouldShowInNewMessageBar(UiMessage uiMessage) {
        if (Message.MessageDirection.SEND.equals(uiMessage.getMessageDirection())) {
            return false;
        }
        MessageTag tag = uiMessage.getContent().getClass().getAnnotation(MessageTag.class);
        return tag != null && (tag.flag() & 2) != 0;
    }

    protected void addUnreadNewMessage(UiMessage uiMessage) {
        mNewUnReadMessages.add(uiMessage);
    }

    @Nullable
    @Override
    protected UiMessage findNewUnreadMessage(int messageId) {
        for (UiMessage uiMessage : mNewUnReadMessages) {
            if (uiMessage.getMessageId() == messageId) {
                return uiMessage;
            }
        }
        return null;
    }

    @Override
    protected void removeUnreadNewMessage(@NonNull UiMessage uiMessage) {
        mNewUnReadMessages.remove(uiMessage);
        refreshNewMessageUnreadCount();
    }

    protected void refreshNewMessageUnreadCount() {
        showNewReceivedMessageUnreadCount(mNewUnReadMessages.size());
    }

    protected void showNewReceivedMessageUnreadCount(int count) {
        mUnreadMessageCountAfter = count;
        getWrapper().onNewReceivedMessageUnreadCount(count);
    }

    @Override
    protected void cleanNewMessageCount() {
        mNewUnReadMessages.clear();
        showNewReceivedMessageUnreadCount(0);
    }

    protected void showHistoryUnreadMessageCount(int count) {
        mUnreadMessageCountBefore = count;
        getWrapper().onHistoryUnreadMessageCount(count);
    }

    // endregion

    // region @ 消息气泡

    protected void addNewUnReadMentionMessages(List<Message> messages) {
        mUnReadMentionMessages.addAll(messages);
        refreshNewMentionMessageUnreadCount();
    }

    /** Keeps a received message that mentions the current user (or everyone). */
    protected void updateMentionMessage(Message message) {
        MentionedInfo info = message.getContent().getMentionedInfo();
        if (info == null) {
            return;
        }
        boolean mentioned = info.getType() == MentionedInfo.MentionedType.ALL
                || info.getMentionedUserIdList() != null
                && info.getMentionedUserIdList().contains(RongCoreClient.getInstance().getCurrentUserId());
        if (mentioned) {
            mUnReadMentionMessages.add(message);
            refreshNewMentionMessageUnreadCount();
        }
    }

    /** Drops the @ messages now on screen. */
    protected void updateMentionUnreadBubbleState() {
        Iterator<Message> iterator = mUnReadMentionMessages.iterator();
        while (iterator.hasNext()) {
            int position = findPositionByMessageId(iterator.next().getMessageId());
            if (position >= 0 && position >= mFirstVisiblePos && position <= mLastVisiblePos) {
                iterator.remove();
            }
        }
        refreshNewMentionMessageUnreadCount();
    }

    @Override
    protected void removeRecallMentionMessage(@NonNull Message message) {
        Iterator<Message> iterator = mUnReadMentionMessages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getMessageId() == message.getMessageId()) {
                iterator.remove();
            }
        }
        refreshNewMentionMessageUnreadCount();
    }

    protected void refreshNewMentionMessageUnreadCount() {
        getWrapper().onNewMentionMessageUnreadCount(mUnReadMentionMessages.size());
    }

    protected void cleanMentionMessageCount() {
        mUnReadMentionMessages.clear();
        refreshNewMentionMessageUnreadCount();
    }

    // endregion

    protected List<UiMessage> getSelectedUiMessage() {
        return mSelectedUiMessage;
    }
}
