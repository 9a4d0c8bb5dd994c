/*
 * Receives core IM events (new messages, recalls, private and group read receipts, multi-device
 * read sync) for one conversation and applies them to a shared in-memory list of UiMessage items.
 * Each callback first drops events for other conversations. It then either changes entries in the
 * list and pushes the whole list to the wrapper through onMessageListLoaded, or hands the affected
 * item to a subclass hook such as refreshSingleMessage, removeUiMessage or receivedNewMessage.
 * Subclasses own lookup and removal, and they set isLastPage, which decides whether a read sync
 * clears the new-message count.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.internal.core.chat.cache.MessageArrayListList;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.core.manager.AudioPlayManager;
import com.valratra.im.uikit.internal.core.manager.hqvoicemessage.AutoDownloadEntry;
import com.valratra.im.uikit.internal.core.manager.hqvoicemessage.HQVoiceMsgDownloadManager;
import com.valratra.im.uikit.internal.core.wrappers.IMessageListCollectionWrapper;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfoV4;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.model.UnknownMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.VoiceMessage;

import java.util.List;
import java.util.Objects;

/**
 * 消息事件分发抽象类
 */
public abstract class MessageCoreDispatchHandler implements IRongCoreEventListener {

    /**
     * 日志打印标识
     */
    private static final String TAG = "BaseMessageCoreHandler";

    /**
     * 消息最大缓存限制
     */
    private final List<UiMessage> mUiMessages = new MessageArrayListList<>(6 * 1000);

    /**
     * 消息公共管理包裹
     */
    private final IMessageListCollectionWrapper mWrapper;
    /**
     * 会话标识
     */
    private final ConversationIdentifier mIdentifier;

    /**
     * 当前消息之后没有消息，为已置底状态 -
     * onSyncConversationReadTime 使用
     */
    protected boolean isLastPage;

    /**
     * The wrapper receives every full-list refresh and supplies the edit status. The identifier is
     * fixed for the handler's life and drives all conversation filtering below.
     */
    public MessageCoreDispatchHandler(
            @NonNull IMessageListCollectionWrapper wrapper,
            @NonNull ConversationIdentifier identifier) {
        this.mWrapper = wrapper;
        this.mIdentifier = identifier;
    }

    /**
     * No-op by default; subclasses may override it.
     */
    protected void sendMessageEvent() {
    }

    /**
     * Lookup hook implemented by subclasses. findUiMessage and findNewUnreadMessage return null
     * when the id is absent, and onMessageRecalled relies on that to skip work.
     */
    @Nullable
    protected abstract UiMessage findUiMessage(int id);

    protected abstract int findPositionByMessageId(int messageId);

    @Nullable
    protected abstract UiMessage findNewUnreadMessage(int messageId);

    /**
     * Returns the same list instance every time, created with the capacity argument 6 * 1000 =
     * 6000. Callers change its items in place and pass it straight to the wrapper.
     */
    @NonNull
    protected List<UiMessage> getUiMessages() {
        return mUiMessages;
    }

    @NonNull
    protected IMessageListCollectionWrapper getWrapper() {
        return mWrapper;
    }

    @NonNull
    protected ConversationIdentifier getIdentifier() {
        return this.mIdentifier;
    }

    /** 刷新所有对象 */
    protected void refreshAllMessage() {
        // Defaults to calling change() on every item before the list is pushed.
        refreshAllMessage(true);
    }

    /** 刷新所有对象 */
    protected void refreshAllMessage(boolean change) {
        // With change false the items are handed over as they are, without calling change() on
        // each.
        if (change) {
            for (UiMessage message : getUiMessages()) {
                message.change();
            }
        }
        // The full list goes to the wrapper in one call whether or not change was requested.
        mWrapper.onMessageListLoaded(getUiMessages());
    }

    /**
     * 继承方 - 移除被撤回的 @ 消息
     */
    protected abstract void removeRecallMentionMessage(@NonNull Message message);

    /**
     * 继承方 - 移除未读消息
     */
    protected abstract void removeUnreadNewMessage(@NonNull UiMessage uiMessage);

    /**
     * 继承方 - 移除消息
     */
    protected abstract void removeUiMessage(int messageId);

    /**
     * 继承方 - 更新当前 uiMessage
     */
    protected abstract void refreshSingleMessage(@NonNull UiMessage uiMessage);

    /** 是否为同一会话 */
    protected boolean isSameConversationMessage(Message message) {
        // Rejects a null message, a null type or an empty target id before comparing, so
        // equalsWithMessage only sees messages with both fields set.
        if (message == null) {
            return false;
        }
        if (message.getConversationType() == null) {
            return false;
        }
        if (TextUtils.isEmpty(message.getTargetId())) {
            return false;
        }
        return getIdentifier().equalsWithMessage(message);
    }

    /**
     * 解析 RC 消息为 UI 消息
     */
    @NonNull
    protected UiMessage mapUiMessage(@NonNull Message message) {
        UiMessage uiMessage = new UiMessage(message);
        // A new item takes the wrapper's current edit status, so a message that arrives while the
        // list is in edit mode matches the items already shown.
        uiMessage.setEdit(mWrapper.isMessageEditStatus());
        return uiMessage;
    }

    /** 接收消息回调 */
    @Override
    public void onReceivedMessage(Message message, ReceivedProfile profile) {

        // Null messages and messages from other conversations are ignored.
        if (message == null) {
            return;
        }
        if (!isSameConversationMessage(message)) {
            return;
        }

        // Content classes without a MessageTag annotation are dropped.
        MessageTag msgTag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (msgTag == null) {
            return;
        }
        // 是否计数或者保存，不满足则不处理
        if (msgTag.flag() != 3
                && msgTag.flag() != 1
                && !(message.getContent() instanceof UnknownMessage)) {
            return;
        }
        // Only tag flags 1 and 3, or UnknownMessage content, reach this point.
        final UiMessage uiMessage = mapUiMessage(message);

        // An HQ voice message is queued for automatic download at HIGH priority only when the
        // profile reports zero messages left and no pending package. Its state is then set to 2
        // before the item is passed on.
        if (profile.getLeft() == 0
                && !profile.hasPackage()
                && message.getContent() instanceof HQVoiceMessage) {
            HQVoiceMsgDownloadManager.getInstance()
                    .enqueue(new AutoDownloadEntry(message, AutoDownloadEntry.DownloadPriority.HIGH));
            uiMessage.setState(2);
        }
        // Insertion is left to the subclass; left, hasPackage and isOffline are forwarded
        // unchanged from the profile.
        this.receivedNewMessage(uiMessage, profile.getLeft(), profile.hasPackage(), profile.isOffline());
    }

    protected abstract void receivedNewMessage(@NonNull UiMessage uiMessage, int left, boolean hasPackage, boolean isOffline);

    /** 消息撤回的来源回调 */
    @Override
    public void onMessageRecalled(
            final Message message, final RecallNotificationMessage recallNotificationMessage) {
        RLog.d(TAG, "onMessageRecalled");
        Conversation.ConversationType conversationType = message.getConversationType();
        final String targetId = message.getTargetId();
        // Only recalls whose type and target id match the identifier are handled.
        if (conversationType.equals(mIdentifier.getType())
                && targetId.equals(mIdentifier.getTargetId())) {
            // The item is looked up before the mention and unread cleanup, and that cleanup runs
            // even when the message is not in the loaded list.
            UiMessage uiMessage = findUiMessage(message.getMessageId());
            // 清理被撤回的 @ 消息
            removeRecallMentionMessage(message);
            // 清理新消息
            UiMessage newUnreadMessage = findNewUnreadMessage(message.getMessageId());
            if (newUnreadMessage != null) {
                removeUnreadNewMessage(newUnreadMessage);
            }

            if (uiMessage == null) {
                return;
            }

            MessageContent content = uiMessage.getMessage().getContent();
            // Without a recall notification the item is removed outright instead of being
            // replaced.
            if (recallNotificationMessage == null) {
                // 没有撤回通知时直接移除该消息
                removeUiMessage(uiMessage.getMessageId());
                return;
            }

            // If the recalled voice message is the one playing, playback stops. For other media
            // content, any pending download is cancelled.
            if (content instanceof VoiceMessage) {
                Uri playingUri =
                        AudioPlayManager.getInstance().getPlayingUri();
                VoiceMessage voiceMessage = (VoiceMessage) content;
                if (playingUri.equals(voiceMessage.getUri())) {
                    AudioPlayManager.getInstance().stopPlay();
                }
            } else if (content instanceof HQVoiceMessage) {
                Uri playingUri =
                        AudioPlayManager.getInstance().getPlayingUri();
                HQVoiceMessage hqVoiceMessage = (HQVoiceMessage) content;
                if (playingUri.equals(hqVoiceMessage.getLocalPath())) {
                    AudioPlayManager.getInstance().stopPlay();
                }
            } else if (content instanceof MediaMessageContent) {
                MessageEventDispatcher.getInstance()
                        .cancelDownloadMediaMessage(message, null);
            }
            // The item stays in place with its content swapped for the recall notification, and
            // only that item is refreshed.
            uiMessage.setContent(recallNotificationMessage);
            refreshSingleMessage(uiMessage);
        }
    }

    /** 单聊已读回执 */
    @Override
    public void onPrivateMessageReceiptResponse(
            Conversation.ConversationType type,
            String targetId,
            String channelId,
            long readDate) {
        // Acts only on the private chat this handler shows.
        if (isNotCurrentPrivateChat(type, targetId)) {
            return;
        }
        int count = 0;
        List<UiMessage> messages = getUiMessages();
        // Marks each outgoing message in SENT state that was sent at or before readDate as READ.
        // For example, readDate 1000 turns a SENT message at 900 into READ but leaves one at 1100
        // as SENT. Messages in any other sent status are skipped.
        for (int i = messages.size() - 1; i >= 0; i--) {
            UiMessage uiMessage = messages.get(i);
            boolean isSend =
                    Message.MessageDirection.SEND.equals(
                            uiMessage.getMessage().getMessageDirection());
            boolean isSent =
                    Message.SentStatus.SENT.equals(uiMessage.getMessage().getSentStatus());
            if (isSend && isSent && readDate >= uiMessage.getMessage().getSentTime()) {
                uiMessage.setSentStatus(Message.SentStatus.READ);
                count++;
            }
        }

        // The whole list is pushed only if at least one item changed.
        if (count > 0) {
            mWrapper.onMessageListLoaded(messages);
        }
    }

    /**
     * 是否不是当前单聊
     *
     * @return true 表示不是当前单聊，{@link IRongCoreEventListener} 需要跳过处理
     */
    private boolean isNotCurrentPrivateChat(Conversation.ConversationType type, String targetId) {
        // Objects.equals tolerates a null type or target id. The chat counts as current only when
        // type and target match and the type is PRIVATE.
        if (!Objects.equals(mIdentifier.getType(), type)) {
            return true;
        }
        if (!Objects.equals(mIdentifier.getTargetId(), targetId)) {
            return true;
        }
        return !Conversation.ConversationType.PRIVATE.equals(type);
    }

    /**
     * 是否不是当前群聊
     *
     * @return true 表示不是当前群聊，{@link IRongCoreEventListener} 需要跳过处理
     */
    private boolean isNotCurrentGroupChat(Conversation.ConversationType type, String targetId) {
        // Same checks as the private variant, except the type must be GROUP.
        if (!Objects.equals(mIdentifier.getType(), type)) {
            return true;
        }
        if (!Objects.equals(mIdentifier.getTargetId(), targetId)) {
            return true;
        }
        return !Conversation.ConversationType.GROUP.equals(type);
    }

    /** 群聊已读回执 */
    @Override
    public void onGroupMessageReceiptResponse(
            Conversation.ConversationType type,
            String targetId,
            String channelId,
            String messageUid,
            int readCount,
            int totalCount) {
        if (isNotCurrentGroupChat(type, targetId)) {
            return;
        }
        List<UiMessage> messages = getUiMessages();
        for (UiMessage uiMessage : messages) {
            Message innerMsg = uiMessage.getMessage();
            // Items with a null UID are skipped. Only the first item whose UID matches is updated,
            // and then the method returns.
            if (innerMsg.getUId() != null && innerMsg.getUId().equals(messageUid)) {
                // Existing receipt info is updated in place, or a new one is created and attached
                // when absent.
                ReadReceiptInfoV4 info =
                        innerMsg.getReadReceiptInfoV4() == null
                                ? new ReadReceiptInfoV4()
                                : innerMsg.getReadReceiptInfoV4();
                info.setReadCount(readCount);
                info.setTotalCount(totalCount);
                innerMsg.setReadReceiptInfoV4(info);
                // 更新当前Item
                refreshSingleMessage(uiMessage);
                return;
            }
        }
    }

    /** 多端已读回执 */
    @Override
    public void onSyncConversationReadTime(
            Conversation.ConversationType type,
            String targetId,
            String channelId,
            long readTime) {
        // Unlike the private and group checks, any conversation type passes here as long as type
        // and target match.
        if (!getIdentifier().getType().equals(type)
                || !getIdentifier().getTargetId().equals(targetId)) {
            return;
        }

        List<UiMessage> messages = getUiMessages();
        // Each received, still-unread message sent at or before readTime is marked read locally
        // and persisted through RongCoreClient, with no callback.
        for (UiMessage uiMessage : messages) {
            boolean isReceived =
                    !Message.MessageDirection.SEND.equals(uiMessage.getMessageDirection());
            boolean isUnRead = !uiMessage.getReceivedStatus().isRead();
            if (uiMessage.getSentTime() <= readTime && isUnRead && isReceived) {
                uiMessage.getReceivedStatus().setRead();
                RongCoreClient.getInstance()
                        .setMessageReceivedStatus(
                                uiMessage.getMessageId(),
                                uiMessage.getReceivedStatus(),
                                null);
            }
        }

        // The empty check must come before get(0). If readTime is earlier than the first item's
        // send time, for example readTime 400 against a first item at 500, the new-message count
        // is kept.
        if (messages.isEmpty()) return;
        long firstUiMessageSendTime = messages.get(0).getSentTime();
        if (readTime < firstUiMessageSendTime) {
            return;
        }

        // 如果是最新的一页
        if (isLastPage) {
            // The count is cleared only when the subclass has set isLastPage.
            cleanNewMessageCount();
        }
    }

    /**
     * Subclass hook that resets the new-message count; within this class it is called only from
     * onSyncConversationReadTime.
     */
    protected abstract void cleanNewMessageCount();

    /**
     * Not called within this class; subclasses supply and use it.
     */
    protected abstract boolean isMessageVisibleItem(UiMessage message);

    protected abstract void postPageEvent(@NonNull MessageUiEvent pageEvent);
}
