package com.valratra.im.uikit.internal.core.chat.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.OnDataChangeListener;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.chat.event.MessageEventState;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.core.chat.processor.MessageProcessor;
import com.valratra.im.uikit.internal.core.chatlist.model.MessageIdentifier;
import com.valratra.im.uikit.internal.core.dispatcher.ChatEventDispatcher;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.core.wrappers.IMessageListCollectionWrapper;
import com.valratra.im.uikit.internal.utils.MessageUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RecallNotificationMessage;

import java.util.List;
import java.util.Objects;

public class MessageCollectionHandler extends MessagePageStateHandler {
    private boolean isUpdateMessageListUnreadCount;
    private IRongCoreEnum.PushNotificationLevel mPushNotificationLevel;
    private String mDraftContent = "";
    private long mTempMessageSendTime = 0;

    public MessageCollectionHandler(
            @NonNull IMessageListCollectionWrapper wrapper, @NonNull MessageIdentifier identifier) {
        super(wrapper, identifier);
        mPushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE;
    }

    public void init() {
        // 获取当前会话的消息推送等级
        getConversationNotificationLevel();
        ChatEventDispatcher.getInstance().addChatEventListener(this);
        MessageEventDispatcher.getInstance().addMessageEventListener(this);
        RongCoreEventDispatcher.getInstance().addObserverDispatcher(this);
        super.init();
    }

    public List<UiMessage> getMessages() {
        return getUiMessages();
    }

    public void resume() {
        if (isScrollToBottom) {
            // 处理聊天页面堆积的未读消息
            processStackedUnreadMessages();
        }
    }

    public void onPause() {}

    public void stop() {
        getUiMessages().clear();
        cleanNewMessageCount();
        cleanMentionMessageCount();
        ChatEventDispatcher.getInstance().removeChatEventListener(this);
        MessageEventDispatcher.getInstance().removeMessageEventListener(this);
        RongCoreEventDispatcher.getInstance().removeObserverDispatcher(this);
    }

    public void loadPrevious() {
        // 加载消息列表
        super.refresh();
    }

    public void loadNext() {
        // 获取更多消息
        super.loadMore();
    }

    /**
     * 配置基础频道消息的已读消息同步都基于此时机
     */
    @Override
    protected void sendMessageEvent() {
        cleanNewMessageCount();
        MessageProcessor.quickSendReadReceipt(getIdentifier());
    }

    public void onMessageListOnScrollStop() {
        // 更新@未读气泡显示状态
        updateMentionUnreadBubbleState();
        // 处理聊天页面堆积在视图区域内的未读消息
        processStackedUnreadMessages();
    }

    public void messageListScrolled(int dy, boolean isBottom, int firstPos, int lastPos) {
        isScrollToBottom = isBottom;
        scrollToBottom(isBottom);
        // 首条未读消息加载模式，重置布局到底部不做任何处理
        if (isFirstUnReadMessageMode && dy == 0 && isBottom) return;
        // 更新消息下标
        updateVisiblePositionState(firstPos, lastPos);
        // 更新未读数气泡
        updateUnreadCountBubble();
        // 更新@未读气泡显示状态
        updateMentionUnreadBubbleState();
        // 空集合无处理
        if (getUiMessages().isEmpty()) return;

        boolean isScrollingUp = dy < 0;
        Message message =
                isScrollingUp
                        ? getUiMessages().get(mFirstVisiblePos).getMessage()
                        : getUiMessages().get(mLastVisiblePos).getMessage();
        if (isFilterMessage(message)) return;
        mTempMessageSendTime = message.getSentTime();
        if (isScrollingUp && mUnreadMessageCountBefore > 0) {
            // 历史未读消息计算
            showHistoryUnreadMessageCount(mUnreadMessageCountBefore - 1);
        } else if (!isScrollingUp && mUnreadMessageCountAfter > 0) {
            // 新消息未读数计数
            showNewReceivedMessageUnreadCount(mUnreadMessageCountAfter - 1);
            // 新接收未读消息
            if (!mNewUnReadMessages.isEmpty()) {
                UiMessage unreadMessage = findNewUnreadMessage(message.getMessageId());
                if (unreadMessage != null) {
                    removeUnreadNewMessage(unreadMessage);
                }
            }
        }
    }

    // 设置为多选状态
    public void updateMessageEditStatus(boolean state) {
        isMessageEditStatus = state;
        for (UiMessage uiMessage : getUiMessages()) {
            uiMessage.setEdit(state);
            uiMessage.setSelected(false);
        }
        getSelectedUiMessage().clear();
        // 更新消息列表
        getWrapper().onMessageListLoaded(getUiMessages());
    }

    // 删除消息
    public void deleteSingleMessage(@NonNull UiMessage uiMessage) {
        MessageEventDispatcher.getInstance()
                .deleteMessages(
                        getIdentifier(),
                        new Message[] {uiMessage.getMessage()},
                        new IResultCallback<Boolean>() {
                            @Override
                            public void onFailed(IRongCoreEnum.CoreErrorCode errorCode) {
                                ToastUtils.show(
                                        StringUtil.getString(R.string.rc_delete_message_failed_for_self));
                            }
                        });
    }

    // 撤回消息
    public void recallSingleMessage(@NonNull UiMessage uiMessage) {
        boolean isSender = uiMessage.getMessage().getMessageDirection().equals(Message.MessageDirection.SEND);
        if (!isSender) return;
        MessageEventDispatcher.getInstance().recallMessage(
                uiMessage.getMessage(),
                null,
                new IResultCallback<Boolean>() {
                    @Override
                    public void onFailed(IRongCoreEnum.CoreErrorCode errorCode) {
                        ToastUtils.show(StringUtil.getString(R.string.rc_delete_message_failed_for_all));
                    }
                });
    }

    // 选中消息-》多选点击事件
    public void selectMessageClick(@NonNull UiMessage uiMessage) {
        if (uiMessage.isSelected()) {
            getSelectedUiMessage().remove(uiMessage);
            if (getSelectedUiMessage().isEmpty())
                postPageEvent(new MessageUiEvent(MessageEventState.BOTTOM_SHEET, true));
            uiMessage.setSelected(false);
        } else {
            getSelectedUiMessage().add(uiMessage);
            postPageEvent(new MessageUiEvent(MessageEventState.BOTTOM_SHEET, false));
            uiMessage.setSelected(true);
        }
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataChange(mSelectedUiMessage);
        }
        refreshSingleMessage(uiMessage);
    }

    // 重新编辑消息
    public void reEditTextMessageClick(@NonNull UiMessage uiMessage) {
        Message message = uiMessage.getMessage();
        if (!isSameConversationMessage(message)) return;
        MessageContent messageContent = message.getContent();
        if (!(messageContent instanceof RecallNotificationMessage)) {
            return;
        }
        String content = ((RecallNotificationMessage) messageContent).getRecallContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        postPageEvent(new MessageUiEvent(MessageEventState.REEDIT_MESSAGE, content));
    }

    /** 消息失败列表重发事件 */
    public void warnMessageClick(@NonNull UiMessage uiMessage) {
        Message message = uiMessage.getMessage();
        // 移除原消息
        int position = findPositionByMessageId(message.getMessageId());
        if (position >= 0) {
            getUiMessages().remove(position);
            getWrapper().onMessageListLoaded(getUiMessages());
        }
        // 发送消息进入消息队列
        reSendMessage(message);
    }

    /** 删除用户选中的消息 */
    public void deleteSelectedMessage() {
        Message[] messages = new Message[getSelectedUiMessage().size()];
        for (int i = 0; i < getSelectedUiMessage().size(); i++) {
            messages[i] = getSelectedUiMessage().get(i).getMessage();
        }
        MessageEventDispatcher.getInstance()
                .deleteMessages(
                        getIdentifier(),
                        messages,
                        new IResultCallback<Boolean>() {
                            @Override
                            public void onResult() {
                                getUiMessages().removeAll(getSelectedUiMessage());
                                refreshAllMessage();
                            }
                        });
    }

    /** 对用户选中的消息撤回 */
    public void recallSelectedMessage() {
        for (UiMessage uiMessage : getSelectedUiMessage()) {
            MessageEventDispatcher.getInstance()
                    .recallMessage(uiMessage.getMessage(), null, new IResultCallback<Boolean>() {});
        }
    }

    public void sendTypingStatus() {
        MessageEventDispatcher.getInstance().sendTypingStatus(getIdentifier(), "RC:TxtMsg");
    }

    /** 保存草稿 */
    public void saveTextMessageDraft(String draft) {
        if (Objects.equals(draft, mDraftContent)) {
            return;
        }
        mDraftContent = draft;
        ChatEventDispatcher.getInstance().saveTextMessageDraft(getIdentifier(), draft, null);
    }

    /** 获取草稿 */
    public void takeOutTextMessageDraft(@NonNull IResultCallback<String> callback) {
        ChannelClient.getInstance()
                .getTextMessageDraft(
                        getIdentifier().getType(),
                        getIdentifier().getTargetId(),
                        getIdentifier().getChannelId(),
                        new IRongCoreCallback.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String draft) {
                                mDraftContent = draft;
                                callback.onResult(draft);
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode e) {
                                callback.onFailed(e);
                            }
                        });
    }

    // 清空聊天消息
    public void clearChatMessages() {
        MessageEventDispatcher.getInstance().clearMessages(getIdentifier(), new IResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                ChatEventDispatcher.getInstance().clearMessagesUnreadStatus(getIdentifier());
                getUiMessages().clear();
                getWrapper().onMessageListLoaded(getUiMessages());
            }

            @Override
            public void onFailed(IRongCoreEnum.CoreErrorCode errorCode) {
                ToastUtils.show(StringUtil.getString(R.string.rc_delete_message_fail));
            }
        });
    }

    /** 移除当前会话 */
    public void deleteCurrentChat(@NonNull final IResultCallback<Boolean> callback) {
        ChatEventDispatcher.getInstance().removeSingleChat(getIdentifier(), new IResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) callback.onResult();
            }
        });
    }

    // 更新推送消息等级
    public void updateChatPushNotificationLevel() {
        final IRongCoreEnum.PushNotificationLevel previousLevel = mPushNotificationLevel;
        if (mPushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE) {
            mPushNotificationLevel =
                    IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED;
        } else {
            mPushNotificationLevel =
                    IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE;
        }
        ChatEventDispatcher.getInstance()
                .setConversationChannelNotificationLevel(
                        getIdentifier(), mPushNotificationLevel, new IResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                getWrapper().onUpdateChatPushNotificationLevel(mPushNotificationLevel);
                            }

                            @Override
                            public void onFailed(IRongCoreEnum.CoreErrorCode errorCode) {
                                mPushNotificationLevel = previousLevel;
                                ToastUtils.show(StringUtil.getString(R.string.rc_set_failed));
                            }
                        });
    }

    public void setOnMessageSelectListener(OnDataChangeListener<List<UiMessage>> listener) {
        onDataChangeListener = listener;
    }

    public void addMessageItem(@NonNull Message message) {
        if (isFilterSentMessage(message)) return;
        UiMessage uiMessage = findMessage(message);
        if (uiMessage == null) {
            uiMessage = mapUiMessage(message);
        }
        sendMessageEvent(uiMessage);
    }

    public void updateMessageItem(@NonNull Message message) {
        UiMessage uiMessage = findMessage(message);
        if (uiMessage == null) return;
        uiMessage.setMessage(message);
        refreshSingleMessage(uiMessage);
    }

    public void removeMessageItem(@NonNull Message message) {
        UiMessage uiMessage = findMessage(message);
        if (uiMessage == null) return;
        getUiMessages().remove(uiMessage);
        getWrapper().onMessageListLoaded(getUiMessages());
    }

    // 更新未读数
    private void updateUnreadCountBubble() {
        if (mUnreadMessageCount <= 0) return;
        if (isUpdateMessageListUnreadCount) return;
        isUpdateMessageListUnreadCount = true;
        int count = 0;
        if (isFirstUnReadMessageMode && isFirstUnReadMessageVisible()) {
            int firstUnreadMessagePos = findPositionByMessageId(getFirstUnreadMessageId());
            count = mLastVisiblePos - firstUnreadMessagePos;
        }
        if (!isFirstUnReadMessageMode) count = mLastVisiblePos - mFirstVisiblePos;
        mUnreadMessageCount = mUnreadMessageCount - count;
        mUnreadMessageCount = Math.max(mUnreadMessageCount, 0);
        showHistoryUnreadMessageCount(mUnreadMessageCount);
    }

    // 获取会话通知等级
    private void getConversationNotificationLevel() {
        ChannelClient.getInstance()
                .getConversationNotificationLevel(
                        getIdentifier().getType(),
                        getIdentifier().getTargetId(),
                        getIdentifier().getChannelId(),
                        new IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel>() {

                            @Override
                            public void onSuccess(IRongCoreEnum.PushNotificationLevel pushNotificationLevel) {
                                mPushNotificationLevel = pushNotificationLevel;
                                getWrapper().onUpdateChatPushNotificationLevel(mPushNotificationLevel);
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode e) {}
                        });
    }

    private void reSendMessage(@NonNull Message message) {
        if (MessageUtil.isSendMediaMessage(message))
            MessageEventDispatcher.getInstance().sendMediaMessage(message, null);
        else MessageEventDispatcher.getInstance().sendMessage(message, null);
    }

    private void scrollToBottom(boolean isBottom) {
        if (!isBottom) return;
        // 滚动到最底部后重置未读消息计数
        if (!isFirstUnReadMessageMode || isLastPage) {
            cleanNewMessageCount();
        }
        // 处于完全加载数据状态且在转底按钮场景下双检测滑动到底部后关闭首条未读消息状态
        if (isFirstUnReadMessageMode && isLastPage) {
            setMessageListMode(false);
        }
    }

    /**
     * 过滤消息
     * 1. 发送type
     * 2. 时间变化
     */
    private boolean isFilterMessage(Message message) {
        if (mTempMessageSendTime == 0) return false;
        if (Message.MessageDirection.SEND.equals(message.getMessageDirection())) return true;
        if (isFirstUnReadMessageMode && message.getSentTime() <= mTempMessageSendTime) return true;
        if (!isFirstUnReadMessageMode && message.getSentTime() >= mTempMessageSendTime) return true;
        return false;
    }

    private UiMessage findMessage(Message message) {
        List<UiMessage> messages = getUiMessages();
        for (UiMessage uiMessage : messages) {
            if (uiMessage.getMessage().getMessageId() == message.getMessageId()) return uiMessage;
        }
        return null;
    }
}
