package com.valratra.im.uikit.interfaces;

import com.valratra.im.uikit.chat.model.UiMessage;

import io.rong.imlib.model.MessageContent;

/**
 * A message row provider that also gives the chat-list summary of its content type.
 */
public interface IMessageProvider<T extends MessageContent> extends IViewProvider<UiMessage>, IChatListSummaryProvider<T> {
}
