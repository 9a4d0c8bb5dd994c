/*
 * Callback contract for a message list host: it receives loaded messages, posted page events,
 * unread and mention counts and push level changes, and answers whether edit mode is on.
 */
package com.valratra.im.uikit.internal.core.wrappers;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.log.RLog;

import io.rong.imlib.IRongCoreEnum;

import java.util.List;

public interface IMessageListCollectionWrapper {
    /**
     * The default only writes a log line through RLog, so the loaded list is ignored unless an
     * implementer overrides this.
     */
    default void onMessageListLoaded(List<UiMessage> messages) {
        RLog.i("onMessageListLoaded", "execute onMessageListLoaded method!");
    }

    void onPostPageEvent(MessageUiEvent event);

    boolean isMessageEditStatus();

    default void onHistoryUnreadMessageCount(int count) {}

    default void onNewReceivedMessageUnreadCount(int count) {}

    default void onNewMentionMessageUnreadCount(int count) {}

    void onUpdateChatPushNotificationLevel(IRongCoreEnum.PushNotificationLevel pushNotificationLevel);
}
