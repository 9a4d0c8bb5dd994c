package com.valratra.im.uikit.interfaces;

import android.content.Context;
import android.view.View;

import com.valratra.im.uikit.chatlist.model.BaseChatModel;

/**
 * Taps and long presses on chat list rows. Each returns whether it intercepts the event.
 */
public interface ChatListBehaviorListener {

    /**
     * @return true to consume the click and skip opening the chat
     */
    boolean onChatClick(Context context, View view, BaseChatModel chatModel);

    /**
     * @return the long-click result
     */
    boolean onChatLongClick(Context context, View view, BaseChatModel chatModel);
}
