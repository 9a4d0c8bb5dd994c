/*
 * Four callbacks through which loaded chat list data reaches its receiver: the labels, the chats,
 * the chats currently selected, and single UI events to pass on.
 */
package com.valratra.im.uikit.internal.core.wrappers;

import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.internal.core.chatlist.event.ChatUiEvent;
import com.valratra.im.uikit.internal.core.chatlist.model.LabelModel;

import java.util.List;

/**
 * Callbacks from the chat list handler to the chat list view model.
 */
public interface IChatListCollectionWrapper {
    void onLabelListLoaded(List<LabelModel> labelModels);

    void onChatListLoaded(List<BaseChatModel> chatModels);

    void onSelectedChatListLoaded(List<BaseChatModel> chatModels);

    void onSendChatUiState(ChatUiEvent event);
}
