/*
 * Commands a chat screen sends to its message data source: lifecycle, initial and paged loading,
 * scroll reports, unread and mention bubble taps, edit and selection mode, single and bulk delete
 * or recall, typing status, drafts, clearing history, deleting the chat and push level updates.
 * getMessages exposes the current list.
 */
package com.valratra.im.uikit.internal.interfaces;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;

import java.util.List;

public interface IMessageListDataLoader {

    List<UiMessage> getMessages();

    void onResume();

    void onPause();

    void onDestroy();

    void onLoadInitialData();

    void onLoadPrevious();

    void onLoadNext();

    /**
     * Takes the vertical scroll distance, whether the list is at its bottom, and the first and last
     * visible positions.
     */
    void onMessageListScrolled(
            int dy,
            boolean isScrolledToBottom,
            int firstVisibleItemPosition,
            int lastVisibleItemPosition);

    void onMessageListOnScrollStop();

    void onClickUnreadMessageBubbleBelow();

    void onClickUnreadMessageBubbleAbove();

    void onClickMentionMessageBubbleClick();

    void onUpdateMessageEditStatus(boolean isEditStatus);

    void onDeleteSingleMessage(@NonNull UiMessage message);

    void onRecallSingleMessage(@NonNull UiMessage message);

    void onSelectMessageClick(@NonNull UiMessage uiMessage);

    void onReEditTextMessageClick(@NonNull UiMessage uiMessage);

    void onWarnMessageClick(@NonNull UiMessage message);

    void scrollToMessage(@NonNull UiMessage uiMessage);

    void onDeleteSelectedMessage();

    void onRecallSelectedMessage();

    void onSendTypingStatus();

    void onSaveTextMessageDraft(String draft);

    /**
     * The draft comes back through the callback rather than as a return value, so the loader may
     * answer asynchronously.
     */
    void onTakeOutTextMessageDraft(@NonNull IResultCallback<String> textCallback);

    void onClearChatMessages();

    /**
     * Whether deleting the current chat succeeded is reported as a Boolean through the callback.
     */
    void onDeleteCurrentChat(@NonNull IResultCallback<Boolean> deleteCallback);

    /**
     * Takes no argument, so the level to apply is left to the implementation.
     */
    void onUpdateChatPushNotificationLevel();
}
