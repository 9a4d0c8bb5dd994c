/*
 * Keeps a conversation's in-memory list of UiMessage entries in step with send, media-send,
 * download, delete, recall, refresh and insert events. Each handler looks up the affected entry by
 * message id through the inherited lookups and changes its state, progress, content or position.
 * It then either reloads the whole list into the wrapper through refreshSingleMessage or
 * refreshAllMessage, or appends through sendMessageEvent and posts a scroll-to-bottom page event.
 * Send events for an id not yet in the list create the entry, while download, recall and refresh
 * events only touch entries already present. Deleting or recalling the voice message that is
 * currently playing stops playback first.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.internal.core.chat.event.MessageClearEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageDeleteEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageDownloadEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageEventState;
import com.valratra.im.uikit.internal.core.chat.event.MessageInsertEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageRecallEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageRefreshEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageSendEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageSendMediaEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.core.manager.AudioPlayManager;
import com.valratra.im.uikit.internal.core.wrappers.IMessageListCollectionWrapper;
import com.valratra.im.uikit.internal.interfaces.IChatEventListener;
import com.valratra.im.uikit.internal.interfaces.IMessageEventListener;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

import io.rong.common.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.HQVoiceMessage;
import io.rong.message.VoiceMessage;

/**
 * 会话消息事件分发，包含：
 * 1. 单条消息的更新
 * 2. 消息插入通知
 * 3. 增加消息
 * 4. 消息删除
 * 5. 消息清空
 * 6. 发送消息/媒体消息
 * 7. 消息撤回
 * 8. 消息下载
 */
public abstract class MessageEventDispatchHandler extends MessageCoreDispatchHandler
        implements IMessageEventListener, IChatEventListener {

    private static final String TAG = "MessageEventDispatchHandler";

    public MessageEventDispatchHandler(
            @NonNull IMessageListCollectionWrapper wrapper,
            @NonNull ConversationIdentifier identifier) {
        super(wrapper, identifier);
    }

    /**
     * Only an entry whose id is in the list is marked changed. The whole list is then handed to
     * the wrapper instead of one position, so callers never deal with indexes. An id with no match
     * is ignored.
     */
    @Override
    protected void refreshSingleMessage(@NonNull UiMessage uiMessage) {
        int position = findPositionByMessageId(uiMessage.getMessage().getMessageId());
        if (position >= 0) {
            uiMessage.setChange(true);
            getWrapper().onMessageListLoaded(getUiMessages());
        }
    }

    /**
     * Creates the entry the first time a message id is seen and updates it afterwards, so repeated
     * events for one message share one UiMessage. Events from another conversation, or with an id
     * of zero or below, are dropped.
     */
    @Override
    public void onSendMessage(@NonNull MessageSendEvent event) {
        RLog.d(TAG, "onSendMessage");
        Message message = event.getMessage();
        if (!isSameConversationMessage(message)) {
            return;
        }

        if (message.getMessageId() <= 0) {
            return;
        }

        UiMessage uiMessage = findUiMessage(message.getMessageId());
        boolean isAdd = uiMessage == null;
        if (isAdd) {
            // The no-argument sendMessageEvent is inherited and runs before the new entry is
            // mapped; the one-argument overload below is what appends it.
            sendMessageEvent();
            uiMessage = mapUiMessage(message);
        } else {
            uiMessage.setMessage(message);
        }

        // ATTACH sets state 2, SUCCESS sets 0 and ERROR sets 1; any other event keeps the current
        // state.
        switch (event.getEvent()) {
            case MessageSendEvent.ATTACH:
                // The client's delta time is taken off sentTime, so 10,000 with a delta of 300
                // becomes 9,700. The SUCCESS branch leaves sentTime alone.
                message.setSentTime(
                        message.getSentTime() - RongCoreClient.getInstance().getDeltaTime());
                uiMessage.setState(2);
                break;
            case MessageSendEvent.SUCCESS:
                uiMessage.setState(0);
                break;
            case MessageSendEvent.ERROR:
                message.setSentTime(
                        message.getSentTime() - RongCoreClient.getInstance().getDeltaTime());
                uiMessage.setState(1);
                break;
            default:
                break;
        }

        if (isAdd) {
            sendMessageEvent(uiMessage);
        } else {
            refreshSingleMessage(uiMessage);
        }
    }

    /**
     * Follows the same create-or-update flow as onSendMessage and adds upload progress and error
     * toasts. ATTACH here only corrects sentTime and leaves the state untouched.
     */
    @Override
    public void onSendMediaMessage(@NonNull MessageSendMediaEvent event) {
        RLog.d(TAG, "onSendMediaMessage");
        Message message = event.getMessage();
        if (!isSameConversationMessage(message)) {
            return;
        }

        if (message.getMessageId() <= 0) {
            return;
        }

        UiMessage uiMessage = findUiMessage(message.getMessageId());
        boolean isAdd = uiMessage == null;
        if (isAdd) {
            sendMessageEvent();
            uiMessage = mapUiMessage(message);
        } else {
            uiMessage.setMessage(message);
        }

        // Progress runs from 0 to 100, and SUCCESS forces it to the top of that range.
        final int MAX_PROGRESS = 100;
        switch (event.getEvent()) {
            case MessageSendMediaEvent.ATTACH:
                message.setSentTime(
                        message.getSentTime() - RongCoreClient.getInstance().getDeltaTime());
                break;
            case MessageSendMediaEvent.SUCCESS:
                uiMessage.setProgress(MAX_PROGRESS);
                uiMessage.setState(0);
                break;
            case MessageSendMediaEvent.PROGRESS:
                uiMessage.setState(2);
                uiMessage.setProgress(event.getProgress());
                break;
            case MessageSendMediaEvent.ERROR:
                // Only the media upload error and the GIF size limit show a toast. Any other code,
                // or a null code, just corrects sentTime and marks the entry failed.
                if (event.getCode() != null) {
                    int code = event.getCode().code;
                    if (code == IRongCoreEnum.CoreErrorCode.RC_MEDIA_EXCEPTION.getValue()) {
                        ToastUtils.show(StringUtil.getString(R.string.rc_media_upload_error));
                    } else if (code == IRongCoreEnum.CoreErrorCode.RC_GIF_MSG_SIZE_LIMIT_EXCEED.getValue()) {
                        ToastUtils.show(StringUtil.getString(R.string.rc_gif_message_too_large));
                    }
                }

                message.setSentTime(
                        message.getSentTime() - RongCoreClient.getInstance().getDeltaTime());
                uiMessage.setState(1);
                break;
            case MessageSendMediaEvent.CANCEL:
                uiMessage.setState(3);
                break;
            default:
                break;
        }

        // The message is set again after the switch, so the entry refers to the event's message
        // together with any sentTime change made above.
        uiMessage.setMessage(message);
        if (isAdd) {
            sendMessageEvent(uiMessage);
        } else {
            refreshSingleMessage(uiMessage);
        }
    }

    /**
     * Each id is looked up again before removal, so positions stay correct as earlier removals
     * shrink the list, and ids not in the list are skipped. The list is reloaded once after the
     * loop, even when nothing was removed.
     */
    @Override
    public void onDeleteMessage(@NonNull MessageDeleteEvent event) {
        RLog.d(TAG, "onDeleteMessage");
        for (int messageId : event.getMessageIds()) {
            int position = findPositionByMessageId(messageId);
            if (position >= 0) {
                UiMessage uiMessage = getUiMessages().get(position);
                MessageContent content = uiMessage.getMessage().getContent();
                // Playback stops only when the removed entry is a voice or HQ voice message whose
                // URI equals the one now playing.
                if (AudioPlayManager.getInstance().isPlaying()) {
                    if (content instanceof VoiceMessage) {
                        Uri voiceUri = ((VoiceMessage) content).getUri();
                        if (voiceUri != null
                                && voiceUri.equals(AudioPlayManager.getInstance().getPlayingUri())) {
                            AudioPlayManager.getInstance().stopPlay();
                        }
                    } else if (content instanceof HQVoiceMessage) {
                        Uri hqVoiceUri = ((HQVoiceMessage) content).getLocalPath();
                        if (hqVoiceUri != null
                                && hqVoiceUri.equals(AudioPlayManager.getInstance().getPlayingUri())) {
                            AudioPlayManager.getInstance().stopPlay();
                        }
                    }
                }
                getUiMessages().remove(position);
            }
        }
        getWrapper().onMessageListLoaded(getUiMessages());
    }

    /**
     * Only entries already in the list are updated; a download event never adds one.
     */
    @Override
    public void onDownloadMessage(@NonNull MessageDownloadEvent event) {
        RLog.d(TAG, "onDownloadMessage");
        Message message = event.getMessage();
        if (!isSameConversationMessage(message)) {
            return;
        }

        if (message.getMessageId() <= 0) {
            return;
        }

        UiMessage uiMessage = findUiMessage(message.getMessageId());
        if (uiMessage == null) {
            return;
        }

        // Unlike the send paths, ERROR here also resets progress to 0. PAUSE maps to state 4.
        switch (event.getEvent()) {
            case MessageDownloadEvent.SUCCESS:
                uiMessage.setProgress(100);
                uiMessage.setState(0);
                break;
            case MessageDownloadEvent.PROGRESS:
                uiMessage.setState(2);
                uiMessage.setProgress(event.getProgress());
                break;
            case MessageDownloadEvent.ERROR:
                uiMessage.setProgress(0);
                uiMessage.setState(1);
                break;
            case MessageDownloadEvent.CANCEL:
                uiMessage.setState(3);
                break;
            case MessageDownloadEvent.PAUSE:
                uiMessage.setState(4);
                break;
            default:
                break;
        }

        uiMessage.setMessage(message);
        refreshSingleMessage(uiMessage);
    }

    /**
     * Swaps the recalled message's content for the recall notification and keeps the entry in
     * place, so the list length does not change. A missing entry, or an entry without a Message,
     * is ignored.
     */
    @Override
    public void onRecallEvent(@NonNull MessageRecallEvent event) {
        RLog.d(TAG, "onRecallEvent");
        UiMessage uiMessage = findUiMessage(event.getMessageId());
        if (uiMessage == null) {
            return;
        }
        if (uiMessage.getMessage() == null) {
            return;
        }

        MessageContent content = uiMessage.getMessage().getContent();
        if (AudioPlayManager.getInstance().isPlaying()) {
            if (content instanceof VoiceMessage) {
                if (((VoiceMessage) content).getUri() != null
                        && ((VoiceMessage) content)
                        .getUri()
                        .equals(AudioPlayManager.getInstance().getPlayingUri())) {
                    AudioPlayManager.getInstance().stopPlay();
                }
            } else if (content instanceof HQVoiceMessage) {
                if (((HQVoiceMessage) content).getLocalPath() != null
                        && ((HQVoiceMessage) content)
                        .getLocalPath()
                        .equals(AudioPlayManager.getInstance().getPlayingUri())) {
                    AudioPlayManager.getInstance().stopPlay();
                }
            }
        }

        uiMessage.setContent(event.getRecallNotificationMessage());
        refreshSingleMessage(uiMessage);

        // The recalled message is also taken out of the new-unread tracking if it is there, so it
        // is not left among the new unread messages.
        UiMessage newUnreadMessage = findNewUnreadMessage(uiMessage.getMessage().getMessageId());
        if (newUnreadMessage != null) {
            removeUnreadNewMessage(newUnreadMessage);
        }
    }

    /**
     * Replaces the Message of an entry already in the list. There is no conversation or id check
     * here, so a match rests on findUiMessage alone.
     */
    @Override
    public void onRefreshEvent(@NonNull MessageRefreshEvent event) {
        RLog.d(TAG, "onRefreshEvent");
        Message message = event.getMessage();
        UiMessage uiMessage = findUiMessage(message.getMessageId());
        if (uiMessage == null) {
            return;
        }
        uiMessage.setMessage(message);
        refreshSingleMessage(uiMessage);
    }

    /**
     * Places the message by its sentTime instead of appending it, so an older inserted message
     * lands among its peers. The conversation check goes through
     * getIdentifier().equalsWithMessage.
     */
    @Override
    public void onInsertMessage(@NonNull MessageInsertEvent event) {
        RLog.d(TAG, "onInsertMessage");
        Message message = event.getMessage();
        if (!getIdentifier().equalsWithMessage(message)) {
            return;
        }
        if (message.getMessageId() <= 0) {
            return;
        }
        // 插入消息，使用消息的时间 sentTime
        message.setSentTime(
                message.getSentTime() - RongCoreClient.getInstance().getDeltaTime());
        // The delta correction has to happen before this lookup so that the position is computed
        // from the adjusted time.
        int position = findPositionBySendTime(message.getSentTime());
        getUiMessages().add(position, mapUiMessage(message));
        refreshAllMessage();
        postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_TO_BOTTOM));
    }

    /**
     * Clear events are only logged here, and the list itself is left unchanged.
     */
    @Override
    public void onClearMessages(@NonNull MessageClearEvent event) {
        RLog.d(TAG, "onClearMessages");
    }

    @Override
    public void onClearedMessage(@NonNull ConversationIdentifier identifier) {

    }

    /**
     * Appends after every existing entry whatever its sentTime, reloads the list and asks the page
     * to scroll to the bottom.
     */
    protected void sendMessageEvent(UiMessage uiMessage) {
        getUiMessages().add(uiMessage);
        refreshAllMessage();
        postPageEvent(new MessageUiEvent(MessageEventState.SCROLL_TO_BOTTOM));
    }

    /**
     * Scans from the newest end for the last entry whose sentTime is not later than the target and
     * returns the slot after it. The result is in order only if the list is ascending by sentTime.
     * With times [100, 200, 300], a target of 250 gives 2 and 200 also gives 2, so equal times go
     * after existing ones. A target of 50 gives 0, and an empty list gives 0.
     */
    private int findPositionBySendTime(long sentTime) {
        for (int index = getUiMessages().size() - 1; index >= 0; index--) {
            UiMessage message = getUiMessages().get(index);
            if (message.getSentTime() <= sentTime) {
                return index + 1;
            }
        }
        return 0;
    }
}
