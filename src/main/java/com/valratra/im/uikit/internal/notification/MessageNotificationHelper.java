/*
 * Keeps the last known push notification level of each conversation in one static map, so a level
 * can still be given when the SDK's lookup fails. Three writers fill it: updateLevelMap from a
 * Conversation, the status listener from SDK status pushes, and each successful lookup in
 * getNotificationLevel. Only getNotificationLevel reads it. setPushNotifyLevelListener must have
 * run for status changes to reach the map.
 */
package com.valratra.im.uikit.internal.notification;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map of each conversation's push notification level, keyed by type and target id, for the
 * notification manager. It is fed by the chat list's conversation fetches, by the SDK's status
 * changes (through the listener set in {@link #setPushNotifyLevelListener()}) and by every level
 * the manager reads from the SDK; it answers when the SDK cannot.
 */
public class MessageNotificationHelper {

    /**
     * A ConcurrentHashMap, so writers on any thread can share it; it takes no null key or value,
     * so a null level would throw on put. Entries are never removed.
     */
    private static final Map<String, IRongCoreEnum.PushNotificationLevel> LEVEL_MAP =
            new ConcurrentHashMap<>();

    private MessageNotificationHelper() {}

    /**
     * Overwrites the entry with the level the Conversation carries, converted from its int by the
     * SDK's valueOf.
     */
    public static void updateLevelMap(@NonNull Conversation conversation) {
        LEVEL_MAP.put(
                key(conversation.getConversationType(), conversation.getTargetId()),
                IRongCoreEnum.PushNotificationLevel.valueOf(conversation.getPushNotificationLevel()));
    }

    /** Keeps the map current with the notification status changes the SDK reports. */
    public static void setPushNotifyLevelListener() {
        // Each call adds one more listener, so this should run once.
        RongCoreEventDispatcher.getInstance()
                .addObserverDispatcher(
                        new IRongCoreEventListener() {
                            @Override
                            public void onStatusChanged(ConversationStatus[] statuses) {
                                for (ConversationStatus status : statuses) {
                                    // Only statuses whose map has an entry under key "1" have
                                    // their level stored; the rest leave the map as it is.
                                    if (status.getStatus().get("1") != null) {
                                        LEVEL_MAP.put(
                                                key(status.getConversationType(), status.getTargetId()),
                                                status.getNotificationLevel());
                                    }
                                }
                            }
                        });
    }

    /**
     * Gives the conversation's current level as the SDK stores it, remembering it; when the SDK
     * fails, the remembered level, or ALL_MESSAGE for a conversation never seen.
     */
    static void getNotificationLevel(
            @NonNull Conversation.ConversationType type,
            @NonNull String targetId,
            @NonNull IResultCallback<IRongCoreEnum.PushNotificationLevel> callback) {
        ChannelClient.getInstance()
                .getConversationNotificationLevel(
                        type,
                        targetId,
                        new IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel>() {
                            @Override
                            public void onSuccess(IRongCoreEnum.PushNotificationLevel level) {
                                // A successful read refreshes the map, so a later failure answers
                                // with this level.
                                LEVEL_MAP.put(key(type, targetId), level);
                                callback.onResult(level);
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                                IRongCoreEnum.PushNotificationLevel level = LEVEL_MAP.get(key(type, targetId));
                                callback.onResult(
                                        level != null
                                                ? level
                                                : IRongCoreEnum.PushNotificationLevel
                                                        .PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE);
                            }
                        });
    }

    /**
     * Joins the type's int value and the target id with a newline, e.g. type value 3 with target
     * "g1" gives "3\ng1", so the same id under two types stays apart.
     */
    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + "\n" + targetId;
    }
}
