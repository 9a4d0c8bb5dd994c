/*
 * Drives the message page of one conversation: it loads the first page, places incoming messages,
 * and answers taps on the unread, history and mention bubbles by refetching and posting scroll
 * events. State lives in inherited fields (the message list, the first-unread mode flag, the
 * last-page and bottom flags, unread and mention collections), and each path sets those flags
 * before refreshing the list. Read receipts for received messages go out at once when the message
 * is visible in the foreground; otherwise they are queued and later sent off the calling thread by
 * processStackedUnreadMessages. init must run first to choose the list mode and fill the list.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.internal.core.chat.event.MessageEventState;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.core.chat.processor.MessageProcessor;
import com.valratra.im.uikit.internal.core.chatlist.model.MessageIdentifier;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.wrappers.IMessageListCollectionWrapper;
import com.valratra.im.uikit.internal.utils.ExecutorHelper;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MessagePageStateHandler extends MessageDataProcessorHandler {
    // 会话消息索引
    protected MessageIdentifier mMessageIdentifier;

    /**
     * Sent time used as the anchor when fetching; it starts at the identifier's sent time and is
     * reset to 0 when the user jumps to the latest messages.
     */
    protected long mIndexTime;

    /**
     * 消息列表是否处于编辑状态
     */
    protected boolean isMessageEditStatus;

    // 收到后尚未发送已读回执的消息
    private final List<UiMessage> mPendingReadReceiptMessages = new ArrayList<>();

    public MessagePageStateHandler(@NonNull IMessageListCollectionWrapper wrapper, @NonNull MessageIdentifier identifier) {
        super(wrapper, identifier.getConversation());
        mMessageIdentifier = identifier;
        mIndexTime = identifier.getSentTime();
    }

    /**
     * 接收到新消息
     */
    @Override
    protected void receivedNewMessage(@NonNull UiMessage uiMessage, int left, boolean hasPackage, boolean offline) {
        // In first-unread mode the new message is not appended to the list; it is only counted in
        // the new-message bar when the user is neither at the bottom nor on the last page, and the
        // counters are refreshed either way.
        if (isFirstUnReadMessageMode) {
            // 当前不在底部，不是最后一页，存入新消息
            if (!isScrollToBottom && !isLastPage) {
                if (shouldShowInNewMessageBar(uiMessage)) {
                    addUnreadNewMessage(uiMessage);
                }
            }
            // 更新@ 消息
            updateMentionMessage(uiMessage.getMessage());

            refreshNewMessageUnreadCount();
        } else {
            // 去重
            for (UiMessage item : getUiMessages()) {
                // Messages are compared by id; a duplicate returns here, before the read-receipt
                // step, so it is neither sent a receipt nor queued.
                if (item.getMessageId() == uiMessage.getMessageId()) {
                    return;
                }
            }
            // Appended after the last loaded message, which the mention lookup later treats as the
            // newest one.
            getUiMessages().add(uiMessage);
            // 刷新整个集合
            refreshAllMessage(false);
            // 把新消息添加到@消息集合中
            updateMentionMessage(uiMessage.getMessage());
            // 显示未读消息上下键
            if (!isScrollToBottom && shouldShowInNewMessageBar(uiMessage)) {
                addUnreadNewMessage(uiMessage);
            }
            // At the bottom the view follows the new message; otherwise it stays put and only the
            // unread counter changes.
            if (isScrollToBottom) {
                postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_TO_BOTTOM));
            } else {
                refreshNewMessageUnreadCount();
            }
        }

        // A receipt goes out at once only when the app is in the foreground and the message is on
        // screen; otherwise it waits in the pending list until processStackedUnreadMessages drains
        // it.
        if (ContextHolder.isForeground() && isMessageVisibleItem(uiMessage)) {
            MessageProcessor.sendReceivedMessageReadReceipt(getIdentifier(), uiMessage);
        } else {
            // Locked because the drain runs on the disk-I/O executor while this add runs on the
            // caller's thread.
            synchronized (mPendingReadReceiptMessages) {
                mPendingReadReceiptMessages.add(uiMessage);
            }
        }
    }

    protected void init() {
        // The config decides whether the page opens at the first unread message; the callbacks
        // below may switch that off again.
        setMessageListMode(ConfigCenter.getChatConfig().isShowFirstMessagesOnPageLoad());
        // Built from the current anchor time and mode, so setMessageListMode must run before it.
        MessageIdentifier identifier = MessageIdentifier.obtain(getIdentifier(), mIndexTime, true, isFirstUnReadMessageMode);
        // 加载消息

        MessageProcessor.initMessages(getIdentifier(), identifier, new MessageProcessor.OnMessageCallback() {

            @Override
            public void onUnreadMessage(int unreadMessageCount, Message firstUnreadMessage, List<Message> unReadMentionedMessages) {
                // With no unread messages there is nothing to anchor on, so the page falls back to
                // normal mode and counts as the last page.
                if (unreadMessageCount > 0) {
                    setUnreadMessageCount(unreadMessageCount);
                } else {
                    setMessageListMode(false);
                    // 没有未读消息时置为最后一页
                    setLastPage(true);
                }
                if (firstUnreadMessage != null) {
                    setFirstUnreadMessage(firstUnreadMessage);
                }
                if (unReadMentionedMessages != null && !unReadMentionedMessages.isEmpty()) {
                    addNewUnReadMentionMessages(unReadMentionedMessages);
                }
            }

            @Override
            public void onMessageSuccess(int newCount, int oldCount, List<Message> messages) {
                // An empty load still reports the current list to the wrapper and marks the last
                // page, skipping conversion and scrolling.
                if (messages.isEmpty()) {
                    setMessageListMode(false);
                    setLastPage(true);
                    getWrapper().onMessageListLoaded(getUiMessages());
                    return;
                }

                // Fewer newer messages than fill one screen means there is nothing more to page
                // toward, so normal mode and last page are set.
                if (newCount < MessageProcessor.SCREEN_MESSAGES_COUNT) {
                    setMessageListMode(false);
                    setLastPage(true);
                }
                convertRefreshMessages(messages);
                // 第一条未读消息模式下，滚动到第一条未读消息上方
                if (isFirstUnReadMessageMode && mFirstUnreadMessage != null) {
                    int position = findPositionByMessageId(getFirstUnreadMessageId());
                    // Position 0 needs no scroll. The target sits HISTORY_SHOW_MESSAGE_COUNT rows
                    // above the first unread, clamped to 0; for example position 3 with a count of
                    // 5 gives max(-2, 0) = 0.
                    if (position > 0) {
                        int index = Math.max(position - MessageProcessor.HISTORY_SHOW_MESSAGE_COUNT, 0);
                        postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_POSITION, index));
                    }
                }
            }

            @Override
            public void onAfter() {
                // Ends the load-more state once the initial load has finished.
                loadMoreFinish();
            }
        });
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    protected void loadMore() {
        super.loadMore();
    }

    /**
     * 处理堆栈的未读消息，发送已读回执
     */
    protected void processStackedUnreadMessages() {
        // Skips posting a task when nothing is queued.
        if (mPendingReadReceiptMessages.isEmpty()) {
            return;
        }
        ExecutorHelper.getInstance().diskIO().execute(() -> {
            // The lock is held for the whole drain, so messages received meanwhile wait and are
            // queued after it; each entry is removed right after its receipt is sent.
            synchronized (mPendingReadReceiptMessages) {
                Iterator<UiMessage> iterator = mPendingReadReceiptMessages.iterator();
                while (iterator.hasNext()) {
                    UiMessage uiMessage = iterator.next();
                    MessageProcessor.sendReceivedMessageReadReceipt(getIdentifier(), uiMessage);
                    iterator.remove();
                }
            }
        });
    }

    /**
     * 点击未读底部消息盒子
     */
    public void clickUnreadMessageBubbleBelow() {
        // Ignored in edit mode, like the other bubble taps, so the list is not replaced while
        // editing.
        if (isMessageEditStatus) return;
        setMessageListMode(false);
        setLastPage(true);
        // The list is emptied and the counters and anchor reset before fetching, so
        // convertRefreshMessages fills an empty list.
        getUiMessages().clear();
        // 清空未读消息数
        cleanNewMessageCount();
        // 清空@消息
        cleanMentionMessageCount();
        mIndexTime = 0;
        // 快捷发送已读回执
        MessageProcessor.quickSendReadReceipt(getIdentifier());
        // Built from the anchor just reset to 0; the fetched page is then shown with a scroll to
        // the bottom.
        MessageIdentifier identifier = MessageIdentifier.obtain(getIdentifier(), mIndexTime, true);
        MessageProcessor.getMessages(identifier, new MessageProcessor.OnMessageCallback() {

            @Override
            public void onMessageSuccess(List<Message> messages) {
                convertRefreshMessages(messages);
                postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_TO_BOTTOM));
            }
        });
    }

    /**
     * 点击未读历史消息盒子
     */
    public void clickUnreadMessageBubbleAbove() {
        if (isMessageEditStatus) return;
        if (mFirstUnreadMessage == null) return;
        // 快捷发送已读回执
        MessageProcessor.quickSendReadReceipt(getIdentifier());
        // 从第一条未读消息发送时间之前开始拉取
        long indexTime = mFirstUnreadMessage.getSentTime() - 2;
        MessageIdentifier identifier = MessageIdentifier.obtain(getIdentifier(), indexTime, false);
        MessageProcessor.getMessages(identifier, new MessageProcessor.OnMessageCallback() {

            @Override
            public void onMessageSuccess(List<Message> messages) {
                executeHistoryBarClick(messages);
            }
        });
    }

    public void clickMentionMessageBubbleClick() {
        if (isMessageEditStatus) return;

        if (mUnReadMentionMessages.isEmpty()) {
            // @消息为空 刷新消息数量
            refreshNewMentionMessageUnreadCount();
            return;
        }
        // Handles the first pending mention in the list; its position tells whether it is already
        // loaded.
        Message mentionMessage = mUnReadMentionMessages.get(0);
        int position = findPositionByMessageId(mentionMessage.getMessageId());
        if (position >= 0) {
            // 消息已加载 直接滚动到指定位置
            postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_POSITION, position));
        } else { //不在消息列表中
            boolean isNewer = false;
            // With an empty list isNewer stays false and the history fetch is used.
            if (!getUiMessages().isEmpty()) {
                UiMessage uiMessage = getUiMessages().get(getUiMessages().size() - 1);
                // Newer means sent after the last loaded message; e.g. a mention at 5000 against a
                // last message at 4000 is newer.
                isNewer = mentionMessage.getSentTime() > uiMessage.getSentTime();
            }
            // While a load is in progress a newer mention is not fetched, so the list stays as it is.
            if (isNewer && isLoading) return;
            // Cleared before the fetch so the fetched range becomes the whole list.
            getUiMessages().clear();
            getMentionMessage(isNewer, mentionMessage);
        }
    }

    public void scrollToMessage(@NonNull UiMessage uiMessage) {
        // Matched by UID; if the message is not in the loaded list nothing happens.
        int position = findPositionByMessageUid(uiMessage.getMessage().getUId());
        if (position >= 0) {
            postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_POSITION, position));
        }
    }

    /**
     * 执行未读盒子点击事件
     */
    private void executeHistoryBarClick(List<Message> messages) {
        // The scroll event is posted before the reload, then the history bubble count is zeroed.
        postPageEvent(new MessageUiEvent(MessageEventState.SMOOTH_SCROLL_POSITION, 0));
        reLoadMessage(messages);
        // 未读消息盒子置为0
        showHistoryUnreadMessageCount(0);
    }

    /**
     * 获取@ 消息
     *
     * @param isNewer 该@消息是否晚于当前列表中最后一条消息
     * @param mentionMessage 要定位的@消息
     */
    private void getMentionMessage(boolean isNewer, final Message mentionMessage) {
        // 较新的@消息：组合拉取其前后的消息
        if (isNewer) {
            // The isLoading flag allows one combination fetch at a time and is cleared in onAfter.
            if (isLoading) return;
            isLoading = true;
            // Fetches messages on both sides of the mention's sent time, so the mention lands
            // inside the returned range.
            MessageProcessor.getCombinationMessages(getIdentifier(), mentionMessage.getSentTime(), new MessageProcessor.OnMessageCallback() {
                @Override
                public void onMessageSuccess(List<Message> messages) {
                    getMentionMessageResult(mentionMessage, messages);
                }

                @Override
                public void onAfter() {
                    isLoading = false;
                }
            });
            return;
        }
        // 否则从@消息发送时间之前开始拉取
        long indexTime = mentionMessage.getSentTime() - 2;
        MessageIdentifier identifier = MessageIdentifier.obtain(getIdentifier(), indexTime, false);
        MessageProcessor.getMessages(identifier, new MessageProcessor.OnMessageCallback() {
            @Override
            public void onMessageSuccess(List<Message> messages) {
                executeMentionHistoryMsg(messages);
            }
        });
    }

    private void getMentionMessageResult(final Message mentionMessage, List<Message> messages) {
        convertRefreshMessages(messages);
        postPageEvent(new MessageUiEvent(MessageEventState.LOAD_FINISH));
        // Looked up by id after the refresh and the load-finished event; if the result lacks the
        // mention no scroll is posted.
        int position = findPositionByMessageId(mentionMessage.getMessageId());
        if (position >= 0) {
            postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_POSITION, position));
        }
    }

    private void executeMentionHistoryMsg(List<Message> messages) {
        convertRefreshMessages(messages);
        // Scrolls to the top of the refreshed list.
        postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_POSITION, 0));
    }
}
