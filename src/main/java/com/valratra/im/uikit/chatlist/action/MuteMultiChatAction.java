/*
 * Chooses the notifications-on or notifications-off title and icon for a multi-select selection.
 * Both obtain methods call filter, which is true when any selected conversation has its push
 * notification level at the blocked value. A true result shows rc_notify_open with
 * rc_icon_notification. A false result shows rc_notify_close with rc_icon_notification_off.
 */
package com.valratra.im.uikit.chatlist.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.ChatAction;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 会话列表多选中的免打扰
 */
public class MuteMultiChatAction implements ChatAction<List<Conversation>> {
    @Override
    public String obtainTitle(@NonNull Context context, @Nullable List<Conversation> data) {
        // Example: for two selected chats with one blocked, filter returns true and the title
        // becomes rc_notify_open.
        return filter(data) ?
                context.getString(R.string.rc_notify_open) : context.getString(R.string.rc_notify_close);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context, @Nullable List<Conversation> data) {
        return filter(data) ?
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_notification, null)
                : ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_notification_off, null);
    }


    /**
     * 判断一组会话中是否有会话开启了免打扰
     *
     * @param data 需要判断的会话列表
     * @return 如果有一个及以上的会话开启免打扰就返回 true，否则（包括列表为空）返回 false
     */
    @Override
    public boolean filter(@Nullable List<Conversation> data) {
        // A null or empty selection counts as not muted, so the close title and the
        // notification-off icon are shown.
        if (data == null || data.size() == 0) {
            return false;
        }
        boolean isMute = false;
        // The loop does not stop at the first match, so the result only reflects whether at least
        // one blocked level appears.
        for (Conversation conversation : data) {
            if (conversation.getPushNotificationLevel() == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED.getValue()) {
                isMute = true;
            }
        }
        return isMute;
    }
}
