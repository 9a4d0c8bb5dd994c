/*
 * Row for a private chat: the base row plus a read mark on the latest message when FeatureConfig
 * has read receipts enabled.
 */
package com.valratra.im.uikit.chatlist.provider;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.config.ConfigCenter;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Row of a private chat. Only private chats get read receipts, so this row also marks a latest
 * message the other side has read.
 */
public class PrivateChatListItemProvider extends BaseChatListItemProvider {

    @Override
    public boolean isItemViewType(BaseChatModel item) {
        // Claims only rows whose conversation type is PRIVATE.
        return Conversation.ConversationType.PRIVATE.equals(item.mCore.getConversationType());
    }

    @Override
    protected int getSentStatusIcon(Message.SentStatus sentStatus) {
        // With read receipts disabled, READ goes on to the base hook and so shows no icon.
        if (sentStatus == Message.SentStatus.READ && ConfigCenter.getFeatureConfig().isReadReceiptEnabled()) {
            return R.drawable.rc_chat_list_read_row;
        }
        return super.getSentStatusIcon(sentStatus);
    }
}
