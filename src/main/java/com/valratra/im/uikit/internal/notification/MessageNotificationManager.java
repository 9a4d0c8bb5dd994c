/*
 * Turns incoming messages into system notifications. init registers a listener; onMessageReceived
 * drops sent, empty, uncounted, foreground-suppressed and intercepted messages, then asks
 * MessageNotificationHelper for the conversation's level. Unless the level is blocked, alert plays
 * any foreground sound or vibration and postNotification builds and posts the notification. The
 * interceptor from NotificationConfig may change the channel, the tap intent and the priority.
 * Posted ids go into one set so clearAllNotification can cancel them. The instance is a singleton
 * built on first use.
 */
package com.valratra.im.uikit.internal.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.config.NotificationConfig;
import com.valratra.im.uikit.interfaces.NotificationInterceptor;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.core.manager.PageStatusManager;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.utils.VibratorUtil;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.model.UserInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Posts a system notification for each received message that counts as unread, unless its
 * conversation is muted or the app's interceptor takes it. In the background every such message
 * is notified; in the foreground nothing is shown while a chat page is open, and on other pages
 * {@link NotificationConfig#getForegroundOtherPageAction()} decides: Silent does nothing, Sound
 * plays the sound and vibration the config allows, Notification also posts the notification,
 * silent. One notification is kept per conversation; a tap opens its chat.
 */
public class MessageNotificationManager {

    /**
     * Channel id used when the config gives no channel; before Android 8, where channels do not
     * exist, the builder is given this id anyway.
     */
    private static final String DEFAULT_CHANNEL_ID = "rc_notification_id";

    /**
     * Ids of posted notifications. The id is derived from conversation type and target, so there
     * is one per conversation; only clearAllNotification empties the set.
     */
    private final Set<Integer> mNotificationIds = new HashSet<>();

    private MessageNotificationManager() {}

    public static MessageNotificationManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /** Starts listening for received messages. */
    public void init() {
        // Each call adds another listener, and each listener handles every message, so calling
        // this twice would alert twice; call it once.
        RongCoreEventDispatcher.getInstance()
                .addObserverDispatcher(
                        new IRongCoreEventListener() {
                            @Override
                            public void onReceivedMessage(Message message, ReceivedProfile profile) {
                                onMessageReceived(message);
                            }
                        });
    }

    /** Cancels every notification this manager has posted. */
    public void clearAllNotification() {
        // Ids of notifications the user already dismissed are still in the set; cancelling them
        // again does nothing.
        Context context = ContextHolder.getContext();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : mNotificationIds) {
            manager.cancel(id);
        }
        mNotificationIds.clear();
    }

    private void onMessageReceived(Message message) {
        // Outgoing messages and messages without content are never notified.
        if (message.getMessageDirection() != Message.MessageDirection.RECEIVE
                || message.getContent() == null) {
            return;
        }
        // The flag is read from the @MessageTag on the content class; content types without the
        // annotation are dropped. Only a flag with bit 2 set passes, e.g. CombineMessage's flag 3
        // gives 3 & 2 = 2.
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (tag == null || (tag.flag() & 2) == 0) {
            return;
        }
        NotificationConfig config = ConfigCenter.getNotificationConfig();
        // Read once here and carried through the asynchronous level lookup, so alert acts on the
        // state at receipt even if the app changes state before the callback.
        boolean foreground = ContextHolder.isForeground();
        // In the foreground, an open chat page or the Silent action ends handling here, before the
        // interceptor or the level lookup runs.
        if (foreground
                && (PageStatusManager.getInstance().isChatPageOpen()
                        || config.getForegroundOtherPageAction()
                                == NotificationConfig.ForegroundOtherPageAction.Silent)) {
            return;
        }
        NotificationInterceptor interceptor = config.getNotificationInterceptor();
        // The interceptor is asked only after the foreground checks, so it never sees the messages
        // they dropped; returning true stops this message.
        if (interceptor != null && interceptor.isNotificationIntercepted(message)) {
            return;
        }
        // The level arrives through a callback, from the SDK or from the helper's map when the SDK
        // fails, so alert may run later, on the thread that delivers the callback.
        MessageNotificationHelper.getNotificationLevel(
                message.getConversationType(),
                message.getTargetId(),
                new IResultCallback<IRongCoreEnum.PushNotificationLevel>() {
                    @Override
                    public void onResult(IRongCoreEnum.PushNotificationLevel level) {
                        // Only BLOCKED suppresses the alert; any other level alerts, including the
                        // ALL_MESSAGE fallback for a conversation never seen.
                        if (level != IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED) {
                            alert(message, config, foreground);
                        }
                    }
                });
    }

    private void alert(Message message, NotificationConfig config, boolean foreground) {
        // In the background both are true whatever the config says; in the foreground they follow
        // the config's foreground switches.
        boolean sound = !foreground || config.isSoundInForeground();
        boolean vibrate = !foreground || config.isVibrateInForeground();
        // In the foreground the settings are played here: from Android 8 a notification alerts
        // through its channel whatever its own sound and vibration say, so it is posted silent.
        if (foreground) {
            Context context = ContextHolder.getContext();
            if (sound) {
                // Uses the system's default notification sound; getRingtone can return null, so
                // the result is checked before playing.
                Ringtone ringtone =
                        RingtoneManager.getRingtone(
                                context,
                                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
            if (vibrate) {
                VibratorUtil.startVibrator(VibratorUtil.VIBRATOR_PATTERN, -1);
            }
            // Sound stops after the local sound and vibration; any other action goes on to post
            // the notification.
            if (config.getForegroundOtherPageAction()
                    == NotificationConfig.ForegroundOtherPageAction.Sound) {
                return;
            }
        }
        // These flags are true only in the background, so a foreground notification is always
        // posted silent.
        postNotification(message, config, !foreground, !foreground);
    }

    private void postNotification(
            Message message, NotificationConfig config, boolean sound, boolean vibrate) {
        Context context = ContextHolder.getContext();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationInterceptor interceptor = config.getNotificationInterceptor();

        String channelId = DEFAULT_CHANNEL_ID;
        // Channels exist from Android 8. The config's channel is used before the default one.
        // Creating a channel that already exists is allowed, and the system then keeps the
        // importance and sound it was first given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = config.getNotificationChannel();
            if (channel == null) {
                channel =
                        new NotificationChannel(
                                DEFAULT_CHANNEL_ID,
                                getAppName(context),
                                NotificationManager.IMPORTANCE_HIGH);
            }
            if (interceptor != null) {
                channel = interceptor.onRegisterChannel(channel);
            }
            manager.createNotificationChannel(channel);
            // The id handed to the builder follows the final channel, so a config or interceptor
            // channel with another id is used instead of the default.
            channelId = channel.getId();
        }

        // The same conversation always gives the same id, e.g. type value 3 and target "g1" always
        // hash "3:g1", so a new message replaces that conversation's previous notification instead
        // of stacking.
        int notificationId =
                (message.getConversationType().getValue() + ":" + message.getTargetId()).hashCode();
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(
                "ConversationIdentifier",
                ConversationIdentifier.obtain(
                        message.getConversationType(), message.getTargetId(), message.getChannelId()));
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP reuses
        // an existing ChatActivity and clears the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id is also the request code, so each conversation gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE gives the mutability flag that
        // Android 12 requires.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        notificationId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (interceptor != null) {
            // The interceptor may swap the PendingIntent; whatever it returns is used as is.
            pendingIntent = interceptor.onPendingIntent(pendingIntent, intent);
        }

        // In the background both flags give DEFAULT_SOUND | DEFAULT_VIBRATE; in the foreground
        // defaults is 0 and setSilent(true) keeps the post quiet.
        int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
        // Falls back to a system chat icon when the application declares no icon (0).
        int icon = context.getApplicationInfo().icon;
        // setWhen shows the sender's time rather than the time of posting, and auto-cancel removes
        // the notification when it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                        .setContentTitle(getTitle(context, message, config))
                        .setContentText(getContent(context, message))
                        .setCategory(config.getCategoryNotification())
                        .setPriority(
                                interceptor != null && interceptor.isHighPriorityMessage(message)
                                        ? NotificationCompat.PRIORITY_HIGH
                                        : NotificationCompat.PRIORITY_DEFAULT)
                        .setDefaults(defaults)
                        .setSilent(!sound && !vibrate)
                        .setWhen(message.getSentTime())
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
        // Recorded after posting; a repeated id is already in the set and adds nothing.
        mNotificationIds.add(notificationId);
    }

    private String getTitle(Context context, Message message, NotificationConfig config) {
        // APP_NAME gives the same title for every conversation; otherwise the title is the
        // conversation's name, or the target id when the info manager has no record.
        if (config.getTitleType() == NotificationConfig.TitleType.APP_NAME) {
            return getAppName(context);
        }
        String targetId = message.getTargetId();
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            // Group conversations use group info; every other type looks the target up as a user.
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            return group == null ? targetId : group.getName();
        }
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return userInfo == null ? targetId : RongUserInfoManager.getInstance().getUserDisplayName(userInfo);
    }

    /** The message summary, after the sender's name in a group. */
    private String getContent(Context context, Message message) {
        // The chat config builds the summary from the message content; it is then turned into a
        // String.
        String summary =
                ConfigCenter.getChatConfig().getMessageSummary(context, message.getContent()).toString();
        if (message.getConversationType() != Conversation.ConversationType.GROUP) {
            return summary;
        }
        UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        // A sender with no record shows by id, e.g. sender "u7" with summary "hi" gives "u7: hi".
        String name =
                sender == null
                        ? message.getSenderUserId()
                        : RongUserInfoManager.getInstance().getUserDisplayName(sender);
        return name + ": " + summary;
    }

    /**
     * The application label from the manifest, as resolved by the package manager.
     */
    private static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Holder idiom: the instance is made when getInstance first touches this class, and class
     * initialisation runs only once, even across threads.
     */
    private static class SingletonHolder {
        static final MessageNotificationManager sInstance = new MessageNotificationManager();
    }
}
