/*
 * Covers when the kit turns a received message into a system notification: on the chat list in the
 * foreground, inside the open conversation, in the background, for a muted conversation and for
 * one caught by the app's interceptor. Each case changes the notification config or the activity
 * state, receives one message and checks the running count in the shared notification manager
 * shadow. Counts add up over the steps, so the assertions depend on their order: 0, 0, 1, 1, 2, 2.
 * The posted helper finds a notification by its title, which is the peer name.
 */
package com.valratra.im.uikit.internal.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.config.NotificationConfig;
import com.valratra.im.uikit.interfaces.NotificationInterceptor;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** When a message is notified. The only method: it rests on the kit's tracking of the foreground state. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {

    /**
     * Set at the start of the test and read by posted(), so posted() is only valid after that
     * assignment.
     */
    private ShadowNotificationManager notifications;

    @Test
    public void notifiesOnlyWhereTheUserIsNotLooking() {
        KitTestHost.startExample();
        notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        NotificationConfig config = ConfigCenter.getNotificationConfig();
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);

        // In the foreground on the chat list, the default other-page action only rings and vibrates.
        receive("list-peer");
        assertEquals(0, notifications.size());
        // The alert comes through the vibrator shadow and not through a posted notification.
        assertTrue(shadowOf(vibrator).isVibrating());
        // Silent makes a foreground message on another page neither post a notification nor ring.
        config.setForegroundOtherPageAction(NotificationConfig.ForegroundOtherPageAction.Silent);
        receive("list-peer");
        assertEquals(0, notifications.size());
        // Notification, with no sound in the foreground: posted, and it does not alert through its
        // channel (which has a sound).
        config.setForegroundOtherPageAction(NotificationConfig.ForegroundOtherPageAction.Notification);
        config.setSoundInForeground(false);
        receive("list-peer");
        assertEquals(1, notifications.size());
        // Android mutes a child notification whose group alert behavior is GROUP_ALERT_SUMMARY,
        // which is how the kit posts it without the channel's sound.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, posted("list-peer").getGroupAlertBehavior());

        // On this conversation's own chat page, nothing.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(
                "ConversationIdentifier", ConversationIdentifier.obtain(Conversation.ConversationType.PRIVATE, "open-peer", ""));
        // With its own conversation open in the foreground, a message for that conversation adds
        // nothing, so the count stays 1.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        receive("open-peer");
        assertEquals(1, notifications.size());

        // In the background it alerts, whatever the foreground settings; never for a muted
        // conversation or one the app's interceptor takes.
        chat.pause().stop();
        receive("open-peer");
        assertEquals(2, notifications.size());
        // In the background the notification alerts in full, even though sound in the foreground
        // is still off.
        assertEquals(Notification.GROUP_ALERT_ALL, posted("open-peer").getGroupAlertBehavior());
        // A blocked push notification level for muted-peer is how the conversation is muted; its
        // message below adds no notification.
        LocalServer.receiveConversationStatus(Conversation.ConversationType.PRIVATE, "muted-peer", false,
                IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED);
        receive("muted-peer");
        // The interceptor takes only taken-peer's messages; returning true stops the notification
        // being posted.
        config.setNotificationInterceptor(new NotificationInterceptor() {
            @Override
            public boolean isNotificationIntercepted(Message message) {
                return message.getTargetId().equals("taken-peer");
            }
        });
        receive("taken-peer");
        // Still 2: neither the muted message nor the intercepted one was posted.
        assertEquals(2, notifications.size());
    }

    /**
     * Scans every posted notification and matches its content title against the given peer name;
     * throws AssertionError when none matches, so a missing notification fails the test here.
     */
    private Notification posted(String title) {
        for (Notification notification : notifications.getAllNotifications()) {
            if (title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
        }
        throw new AssertionError("no notification for " + title);
    }

    private void receive(String peer) {
        // The text carries the peer name so that each notification's content is distinct.
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, peer, peer, TextMessage.obtain("hi " + peer));
        KitTestHost.idle();
    }
}
