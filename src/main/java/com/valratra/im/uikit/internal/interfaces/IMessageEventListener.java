package com.valratra.im.uikit.internal.interfaces;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.internal.core.chat.event.MessageClearEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageDeleteEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageDownloadEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageInsertEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageRecallEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageRefreshEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageSendEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageSendMediaEvent;

import io.rong.imlib.model.Message;

/**
 * Every handler defaults to a no-op, so a listener overrides only the events it reacts to. Each
 * event argument is marked non-null. Sending plain and media messages uses separate events, and
 * cancelling a media send takes the Message itself rather than an event object. Clearing all
 * messages in the current conversation is a distinct event from deleting single messages.
 */
public interface IMessageEventListener {
    /**
     * 发送消息
     *
     * @param event 消息发送事件 {@link MessageSendEvent}
     */
    default void onSendMessage(@NonNull MessageSendEvent event) {}

    /**
     * 发送多媒体消息
     *
     * @param event 多媒体消息发送事件 {@link MessageSendMediaEvent}
     */
    default void onSendMediaMessage(@NonNull MessageSendMediaEvent event) {}

    /**
     * 删除消息
     *
     * @param event 消息删除事件 {@link MessageDeleteEvent}
     */
    default void onDeleteMessage(@NonNull MessageDeleteEvent event) {}

    /**
     * 下载消息
     *
     * @param event 消息下载事件 {@link MessageDownloadEvent}
     */
    default void onDownloadMessage(@NonNull MessageDownloadEvent event) {}

    /**
     * 撤回消息
     *
     * @param event 消息撤回事件 {@link MessageRecallEvent}
     */
    default void onRecallEvent(@NonNull MessageRecallEvent event) {}

    /**
     * 刷新消息
     *
     * @param event 消息刷新事件 {@link MessageRefreshEvent}
     */
    default void onRefreshEvent(@NonNull MessageRefreshEvent event) {}

    /**
     * 插入消息
     *
     * @param event 插入消息事件 {@link MessageInsertEvent}
     */
    default void onInsertMessage(@NonNull MessageInsertEvent event) {}

    /**
     * 清除当前会话的聊天记录
     *
     * @param event 清除消息事件 {@link MessageClearEvent}
     */
    default void onClearMessages(@NonNull MessageClearEvent event) {}

    /**
     * 取消发送多媒体消息
     *
     * @param message 将要取消的消息
     */
    default void onCancelSendMediaMessage(@NonNull final Message message) {}
}
