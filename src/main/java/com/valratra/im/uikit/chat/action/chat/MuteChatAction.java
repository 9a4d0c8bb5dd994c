/*
 * Offers a toggle for a conversation's push notifications whose label and icon depend on the last
 * level passed to notifyNotificationLevel. Callers must push the current level before asking for
 * the title or drawable, because both read the stored field at call time and nothing else updates
 * it.
 */
package com.valratra.im.uikit.chat.action.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.ChatAction;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.ConversationIdentifier;

public class MuteChatAction implements ChatAction<ConversationIdentifier> {


    /**
     * Stays null until notifyNotificationLevel runs, and null counts as not muted, which gives the
     * "close" label and the notification-off icon.
     */
    private IRongCoreEnum.PushNotificationLevel notificationLevel;

    @Override
    public String obtainTitle(@NonNull Context context, ConversationIdentifier data) {
        boolean isMute = this.notificationLevel
                == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED;
        // Example: with PUSH_NOTIFICATION_LEVEL_BLOCKED stored, the title offers rc_notify_open;
        // with any other level, or none, it shows rc_notify_close.
        if (isMute) {
            return context.getString(R.string.rc_notify_open);
        } else {
            return context.getString(R.string.rc_notify_close);
        }
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context, ConversationIdentifier data) {
        boolean isMute = this.notificationLevel
                == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED;
        Resources resources = context.getResources();
        if (isMute) {
            return ResourcesCompat.getDrawable(resources, R.drawable.rc_icon_notification, null);
        } else {
            return ResourcesCompat.getDrawable(resources, R.drawable.rc_icon_notification_off, null);
        }
    }

    @Override
    public boolean isLocationMoreWindow() {
        return true;
    }

    public void notifyNotificationLevel(IRongCoreEnum.PushNotificationLevel notificationLevel) {
        this.notificationLevel = notificationLevel;
    }


}
