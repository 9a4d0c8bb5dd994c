/*
 * Decides whether the multi-select action reads mark-as-read or mark-as-unread, with a matching
 * icon. filter returns true when any selected conversation reports unread messages, which selects
 * rc_mark_read and rc_icon_read. Otherwise it selects rc_mark_unread and rc_icon_unread.
 */
package com.valratra.im.uikit.chatlist.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.ChatAction;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 会话列表多选中的标记为已读或未读
 */
public class ReadMultiChatAction implements ChatAction<List<Conversation>> {

    @Override
    public String obtainTitle(@NonNull Context context, @Nullable List<Conversation> data) {
        return filter(data) ?
                context.getString(R.string.rc_mark_read) : context.getString(R.string.rc_mark_unread);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context, @Nullable List<Conversation> data) {
        return filter(data) ?
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_read, null) : ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_unread, null);
    }


    /**
     * 如果多选项中有一个未读消息就显示标记已读
     *
     * @param data 需要判断的会话列表
     * @return true标记已读。如果一组会话中都是已读就显示rc_mark_unread
     */
    @Override
    public boolean filter(@Nullable List<Conversation> data) {
        if (data == null || data.size() == 0) {
            // Unlike the mute and pin actions, null or empty input returns true, so mark-as-read
            // is the fallback title.
            return true;
        }
        boolean isRead = false;
        //只要有一个会话有未读消息就显示标记已读
        for (Conversation conversation : data) {
            // An unread count of -1 is treated the same as a positive count. Example: counts 0 and
            // 3 give true, while counts 0 and 0 give false.
            if (conversation.getUnreadMessageCount() > 0 || conversation.getUnreadMessageCount() == -1) {
                isRead = true;
            }
        }
        return isRead;
    }
}
