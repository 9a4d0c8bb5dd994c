/*
 * Checks that notification clearing, once switched on in the chat-list config, removes every
 * posted notification when the user comes back to the chat list or opens a chat from a
 * notification. The example activity is sent to the background so that incoming messages post
 * notifications, then resumed; after that, a notification's tap intent is used to open the chat
 * screen. The shadow notification manager is read after each step, and each receive idles the kit
 * so its posting has finished before the count is checked.
 */
package com.valratra.im.uikit.internal.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.config.ConfigCenter;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Coming back to the chat list, or opening a chat, clears the notifications. The only method, as it
 * rests on the kit's tracking of the app's foreground state.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationClearTest {

    @Test
    public void openingTheListOrAChatClearsNotifications() {
        // Clearing is opt-in, so without this flag both zero counts below would fail.
        ConfigCenter.getChatListConfig().setWipeOutNotificationMessage(true);
        ActivityController<ExampleActivity> example = KitTestHost.startExample();
        ShadowNotificationManager notifications = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

        // Pausing and stopping the only activity puts the app in the background, which is the
        // state in which received messages are posted as notifications.
        example.pause().stop();
        receive("clear-a");
        receive("clear-b");
        // Two different peers give two separate notifications rather than one updated
        // notification.
        assertEquals(2, notifications.size());
        example.restart().resume();
        // Idling lets the kit's foreground handling run before the count is read.
        KitTestHost.idle();
        assertEquals(0, notifications.size());

        example.pause().stop();
        receive("clear-a");
        assertEquals(1, notifications.size());
        // The saved intent of the notification's content PendingIntent is what a tap would start,
        // so the chat is opened exactly as the notification would open it.
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(ChatActivity.class, tap).setup();
        KitTestHost.idle();
        assertEquals(0, notifications.size());
    }

    /**
     * The peer is both the conversation target and the sender, and idling runs the kit's message
     * handling before the caller checks the notification count.
     */
    private static void receive(String peer) {
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, peer, peer, TextMessage.obtain("hi"));
        KitTestHost.idle();
    }
}
