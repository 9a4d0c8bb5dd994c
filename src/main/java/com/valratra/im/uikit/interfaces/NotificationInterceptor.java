package com.valratra.im.uikit.interfaces;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import io.rong.imlib.model.Message;

/**
 * Every hook defaults to pass-through: no interception, not high priority, and the given
 * PendingIntent and channel returned unchanged. Override only the hooks you need.
 */
public interface NotificationInterceptor {

    /**
     * 是否拦截消息通知,默认 false
     * @param message
     * @return
     */
    default boolean isNotificationIntercepted(Message message) {
        return false;
    }

    /**
     * 在消息消息通知点击回调中拦截拉起 activity
     * @param pendingIntent
     * @param intent
     * @return
     */
    default PendingIntent onPendingIntent(PendingIntent pendingIntent, Intent intent) {
        return pendingIntent;
    }

    /**
     * 是否为高优先级消息,默认 false
     * @param message
     * @return
     */
    default boolean isHighPriorityMessage(Message message) {
        return false;
    }

    /**
     * 定制通知渠道
     * @param channel
     * @return
     */
    @TargetApi(Build.VERSION_CODES.O)
    default NotificationChannel onRegisterChannel(NotificationChannel channel) {
        return channel;
    }
}
