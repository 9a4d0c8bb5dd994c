/*
 * Holds the state of one chat conversation as LiveData for the page to observe, and turns page
 * actions into calls on six handlers. Most list actions (loading, scrolling, selecting, deleting,
 * recalling, drafts) are forwarded to the message collection handler, which is given this object
 * and can therefore report back through the wrapper callbacks this class implements, such as
 * onMessageListLoaded and the unread count methods. Those callbacks, and the listeners registered
 * in the constructor for connection status, audio time, mention users and selection, write into
 * the LiveData fields exposed by the getters. onLoadInitialData starts four of the handlers, and
 * onCleared stops all six when the view model is discarded.
 */
package com.valratra.im.uikit.chat;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MessageSender;
import com.valratra.im.uikit.internal.consts.RecordMode;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.core.chat.handler.AudioRecordHandler;
import com.valratra.im.uikit.internal.core.chat.handler.ChatStatusHandler;
import com.valratra.im.uikit.internal.core.chat.handler.MentionMemberHandler;
import com.valratra.im.uikit.internal.core.chat.handler.MessageBlockHandler;
import com.valratra.im.uikit.internal.core.chat.handler.MessageCollectionHandler;
import com.valratra.im.uikit.internal.core.chat.handler.MessageSenderHandler;
import com.valratra.im.uikit.internal.core.chatlist.model.MessageIdentifier;
import com.valratra.im.uikit.internal.core.manager.hqvoicemessage.HQVoiceMsgDownloadManager;
import com.valratra.im.uikit.internal.core.wrappers.IMessageListCollectionWrapper;
import com.valratra.im.uikit.internal.interfaces.IAudioHandler;
import com.valratra.im.uikit.internal.interfaces.IMessageListDataLoader;
import com.valratra.im.uikit.internal.interfaces.IMessageUpdateObserver;
import com.valratra.im.uikit.internal.livedata.LiveDataEx;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * 聊天页面 ChatViewModel
 */
public class ChatViewModel extends ViewModel
        implements IMessageListDataLoader,
                IMessageListCollectionWrapper,
                IAudioHandler,
                IMessageUpdateObserver {

    /**
     * Every LiveData field is written only from a callback or listener in this class and read by
     * the page through its matching getter.
     */
    private final @NonNull LiveDataEx<List<UiMessage>> mMessageLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<Integer> mNewMessageUnreadLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<Integer> mHistoryMessageUnreadLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<Integer> mNewMentionMessageUnreadLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<List<UserInfo>> mMentionUserInfoLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<MessageUiEvent> mMessageUiEventLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<Boolean> mMessageEditStatusLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<Integer> mAudioTimeLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<List<UiMessage>> mSelectMessageLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<IRongCoreEnum.PushNotificationLevel> mPushNotificationLevelLiveData = new LiveDataEx<>();

    private final @NonNull LiveDataEx<ChatStatusHandler.Status> mConnectStatusLiveData =
            new LiveDataEx<>();

    /**
     * Conversation served by this view model. Each handler except the block handler is built from
     * it, and the message handler gets it through messageIdentifier.
     */
    protected final ConversationIdentifier mIdentifier;
    // 消息列表处理组件
    private final @NonNull MessageCollectionHandler mMessageHandler;
    // 消息语音录制处理组件
    private final @NonNull AudioRecordHandler mAudioRecordHandler;
    // 消息发送处理组件
    private final @NonNull MessageSenderHandler mMessageSenderHandler;
    // @ 功能处理组件
    private final @NonNull MentionMemberHandler mMentionMemberHandler;
    // 会话状态处理组件
    private final @NonNull ChatStatusHandler mChatStatusHandler;
    // 屏蔽内容处理组件
    private final @NonNull MessageBlockHandler mMessageBlockHandler;

    public ChatViewModel(@NonNull ConversationIdentifier identifier, long indexTime) {
        mIdentifier = identifier;
        // Combines the conversation with indexTime into the MessageIdentifier that the message
        // handler is built from.
        MessageIdentifier messageIdentifier = MessageIdentifier.obtain(identifier, indexTime);
        // The handler receives this view model, so it can call back the wrapper methods
        // implemented below.
        mMessageHandler = new MessageCollectionHandler(this, messageIdentifier);
        // Selection changes are written with setValue, while the three listeners that follow are
        // registered with postValue.
        mMessageHandler.setOnMessageSelectListener(mSelectMessageLiveData::setValue);
        mChatStatusHandler = new ChatStatusHandler(identifier);
        mChatStatusHandler.addDataChangeListener(mConnectStatusLiveData::postValue);
        mAudioRecordHandler = new AudioRecordHandler(identifier);
        mAudioRecordHandler.addDataChangeListener(mAudioTimeLiveData::postValue);
        mMessageSenderHandler = new MessageSenderHandler(identifier);
        mMentionMemberHandler = new MentionMemberHandler(identifier);
        mMentionMemberHandler.addDataChangeListener(mMentionUserInfoLiveData::postValue);
        // The block handler takes no identifier, and neither it nor the sender handler gets a
        // listener; the sender is reached only through getMessageSender.
        mMessageBlockHandler = new MessageBlockHandler();
    }

    @Override
    public List<UiMessage> getMessages() {
        return mMessageHandler.getMessages();
    }

    // region 父类方法复写 onResume/onPause/onDestroy

    @Override
    public void onResume() {
        // Resumes the message handler, then restarts the shared voice message download service.
        mMessageHandler.resume();
        // 恢复语音消息的下载任务
        HQVoiceMsgDownloadManager.getInstance().resumeDownloadService();
    }

    @Override
    public void onPause() {
        // Only the message handler is paused; the download service resumed in onResume is left
        // running here.
        mMessageHandler.onPause();
    }

    /**
     * Left empty, because the handlers are released in onCleared instead.
     */
    @Override
    public void onDestroy() {}

    // endregion

    @Override
    public void onLoadInitialData() {
        // Starts four handlers in this order; the audio and sender handlers have no init call and
        // are used as constructed.
        mMessageHandler.init();
        mChatStatusHandler.init();
        mMentionMemberHandler.init();
        mMessageBlockHandler.init();
    }

    @Override
    public void onLoadPrevious() {
        mMessageHandler.loadPrevious();
    }

    @Override
    public void onLoadNext() {
        mMessageHandler.loadNext();
    }

    @Override
    public void onMessageListScrolled(
            int dy, boolean isScrolledToBottom, int firstVisibleItemPosition,
            int lastVisibleItemPosition) {
        mMessageHandler.messageListScrolled(
                dy, isScrolledToBottom, firstVisibleItemPosition, lastVisibleItemPosition);
    }

    @Override
    public void onMessageListOnScrollStop() {
        mMessageHandler.onMessageListOnScrollStop();
    }

    @Override
    public void onClickUnreadMessageBubbleBelow() {
        mMessageHandler.clickUnreadMessageBubbleBelow();
    }

    @Override
    public void onClickUnreadMessageBubbleAbove() {
        mMessageHandler.clickUnreadMessageBubbleAbove();
    }

    @Override
    public void onClickMentionMessageBubbleClick() {
        mMessageHandler.clickMentionMessageBubbleClick();
    }

    @Override
    public void scrollToMessage(@NonNull UiMessage uiMessage) {
        mMessageHandler.scrollToMessage(uiMessage);
    }

    @Override
    public void onUpdateMessageEditStatus(boolean isEdit) {
        // Stores the flag that isMessageEditStatus reads back, then passes it to the message
        // handler.
        mMessageEditStatusLiveData.setValue(isEdit);
        mMessageHandler.updateMessageEditStatus(isEdit);
    }

    @Override
    public void onSelectMessageClick(@NonNull UiMessage uiMessage) {
        mMessageHandler.selectMessageClick(uiMessage);
    }

    @Override
    public void onReEditTextMessageClick(@NonNull UiMessage uiMessage) {
        mMessageHandler.reEditTextMessageClick(uiMessage);
    }

    @Override
    public void onWarnMessageClick(@NonNull UiMessage uiMessage) {
        mMessageHandler.warnMessageClick(uiMessage);
    }

    @Override
    public void onDeleteSingleMessage(@NonNull UiMessage uiMessage) {
        mMessageHandler.deleteSingleMessage(uiMessage);
    }

    @Override
    public void onRecallSingleMessage(@NonNull UiMessage uiMessage) {
        mMessageHandler.recallSingleMessage(uiMessage);
    }

    @Override
    public void onDeleteSelectedMessage() {
        mMessageHandler.deleteSelectedMessage();
    }

    @Override
    public void onRecallSelectedMessage() {
        mMessageHandler.recallSelectedMessage();
    }

    @Override
    public void onSendTypingStatus() {
        mMessageHandler.sendTypingStatus();
    }

    @Override
    public void onSaveTextMessageDraft(String draft) {
        mMessageHandler.saveTextMessageDraft(draft);
    }

    @Override
    public void onTakeOutTextMessageDraft(@NonNull IResultCallback<String> callback) {
        mMessageHandler.takeOutTextMessageDraft(callback);
    }

    @Override
    public void onClearChatMessages() {
        mMessageHandler.clearChatMessages();
    }

    @Override
    public void onDeleteCurrentChat(@NonNull IResultCallback<Boolean> callback) {
        mMessageHandler.deleteCurrentChat(callback);
    }

    @Override
    public void onUpdateChatPushNotificationLevel() {
        // This overload takes no level and asks the handler to refresh it; the overload further
        // down receives a level and publishes it.
        mMessageHandler.updateChatPushNotificationLevel();
    }

    @Override
    public void handleAudio(RecordMode mode) {
        mAudioRecordHandler.handleAudio(mode);
    }

    @Override
    public void onMessageListLoaded(List<UiMessage> messages) {
        // The loaded list is posted as a whole and replaces the value observers see.
        mMessageLiveData.postValue(messages);
    }

    @Override
    public void onNewReceivedMessageUnreadCount(int count) {
        // Negative counts are clamped to zero, so -2 posts 0 and 7 posts 7; the same rule applies
        // to the mention and history counts below.
        mNewMessageUnreadLiveData.postValue(Math.max(count, 0));
    }

    @Override
    public void onNewMentionMessageUnreadCount(int count) {
        mNewMentionMessageUnreadLiveData.postValue(Math.max(count, 0));
    }

    @Override
    public void onHistoryUnreadMessageCount(int count) {
        mHistoryMessageUnreadLiveData.postValue(Math.max(count, 0));
    }

    @Override
    public void onPostPageEvent(MessageUiEvent event) {
        mMessageUiEventLiveData.postValue(event);
    }

    @Override
    public boolean isMessageEditStatus() {
        // The value is null until an edit status has been set, and null is read as false.
        return mMessageEditStatusLiveData.getValue() == null
                ? false
                : mMessageEditStatusLiveData.getValue();
    }

    @Override
    public void onUpdateChatPushNotificationLevel(IRongCoreEnum.PushNotificationLevel level) {
        // Publishes the level reported back, for observers of getPushNotificationLevelLiveData.
        mPushNotificationLevelLiveData.postValue(level);
    }

    /**
     * Exposes the sender handler under its MessageSender interface, which is the only way to reach
     * it from outside.
     */
    public MessageSender getMessageSender() {
        return mMessageSenderHandler;
    }

    @Override
    public void addMessageItem(@NonNull Message message) {
        // These three observer methods hand single message changes to the message handler, which
        // owns the list that getMessages returns.
        mMessageHandler.addMessageItem(message);
    }

    @Override
    public void updateMessageItem(@NonNull Message message) {
        mMessageHandler.updateMessageItem(message);
    }

    @Override
    public void removeMessageItem(@NonNull Message message) {
        mMessageHandler.removeMessageItem(message);
    }

    /**
     * Returns the latest posted message list for the page to observe.
     */
    public @NonNull LiveDataEx<List<UiMessage>> getMessageLiveData() {
        return mMessageLiveData;
    }

    public @NonNull LiveDataEx<MessageUiEvent> getMessageUiEventLiveData() {
        return mMessageUiEventLiveData;
    }

    public @NonNull LiveDataEx<Boolean> getMessageEditStatusLiveData() {
        return mMessageEditStatusLiveData;
    }

    public @NonNull LiveDataEx<Integer> getAudioTimeLiveData() {
        return mAudioTimeLiveData;
    }

    public @NonNull LiveDataEx<ChatStatusHandler.Status> getConnectStatusLiveData() {
        return mConnectStatusLiveData;
    }

    public @NonNull LiveDataEx<Integer> getNewMessageUnreadLiveData() {
        return mNewMessageUnreadLiveData;
    }

    public @NonNull LiveDataEx<List<UserInfo>> getMentionUserInfoLiveData() {
        return mMentionUserInfoLiveData;
    }

    public @NonNull LiveDataEx<Integer> getNewMentionMessageUnreadLiveData() {
        return mNewMentionMessageUnreadLiveData;
    }

    public @NonNull LiveDataEx<Integer> getHistoryMessageUnreadLiveData() {
        return mHistoryMessageUnreadLiveData;
    }

    public @NonNull LiveDataEx<List<UiMessage>> getSelectMessageLiveData() {
        return mSelectMessageLiveData;
    }

    public @NonNull LiveDataEx<IRongCoreEnum.PushNotificationLevel> getPushNotificationLevelLiveData() {
        return mPushNotificationLevelLiveData;
    }

    @Override
    protected void onCleared() {
        // Stops all six handlers, including the audio and sender handlers that onLoadInitialData
        // never starts.
        super.onCleared();
        mMessageHandler.stop();
        mChatStatusHandler.stop();
        mAudioRecordHandler.stop();
        mMentionMemberHandler.stop();
        mMessageSenderHandler.stop();
        mMessageBlockHandler.stop();
    }
}
