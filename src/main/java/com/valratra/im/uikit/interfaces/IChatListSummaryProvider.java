/*
 * Supplies the summary text shown for a conversation's latest message. isSummaryType decides
 * whether a provider handles a given content.
 */
package com.valratra.im.uikit.interfaces;

import android.content.Context;
import android.text.Spannable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public interface IChatListSummaryProvider<T extends MessageContent> {

    /**
     * 是否可以处理当前消息类型
     * @param messageContent
     * @return
     */
    boolean isSummaryType(MessageContent messageContent);

    /**
     * 提取最新消息摘要
     * @param messageContent
     * @return
     */
    Spannable getSummarySpannable(Context context, T messageContent);
    /**
     * 提取最新消息摘要
     * @param conversation
     * @return
     */
    default Spannable getSummarySpannable(Context context, Conversation conversation) {
        // The cast is unchecked. If the latest message is not a T, the implementation fails with
        // ClassCastException, so isSummaryType should be checked first.
        return getSummarySpannable(context, (T) conversation.getLatestMessage());
    }

    boolean showSummaryWithName();
}
