/*
 * Commands a chat list screen sends to its data source: setup, paging in both directions, reload,
 * edit mode, selecting chats and bulk actions on the selected ones.
 */
package com.valratra.im.uikit.internal.interfaces;

import com.valratra.im.uikit.chatlist.model.BaseChatModel;

public interface IChatListDataLoader {

    void init();

    void onLoadPrevious();

    void onLoadNext();

    void onReload();

    void onUpdateChatListEditStatus(boolean isEdit);

    void onSelectChatClick(BaseChatModel baseChatModel);

    void onDeleteSelectedChatList();

    void onTopSelectedChatList(boolean isTop);

    void onUpdateSelectedChatListReadStatus(boolean isRead);

    void onUpdateSelectedChatListNotificationStatus(boolean unmute);
}
