/*
 * Checks that a message received while the app is in the background posts one notification, titled
 * with the sender and showing the text, whose tap intent opens the chat activity for that
 * conversation. The example host starts and is then paused and stopped, so the kit's foreground
 * tracking reports the background before the message arrives.
 */
package com.valratra.im.uikit.internal.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.chat.ChatActivity;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A message received in the background posts a notification that opens its chat. The only method, as
 * it rests on the kit's tracking of the app's foreground state.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationManagerTest {

    @Test
    public void messageInBackgroundPostsNotificationThatOpensItsChat() {
        ActivityController<ExampleActivity> example = KitTestHost.startExample();
        // Paused and stopped, the only activity leaves the app in the background, which a
        // notification needs.
        example.pause().stop();

        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "bg-peer", "bg-peer", TextMessage.obtain("hello"));
        KitTestHost.idle();

        ShadowNotificationManager notifications = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("bg-peer", shadowOf(notification).getContentTitle().toString());
        assertEquals("hello", shadowOf(notification).getContentText().toString());
        // The shadow gives back the intent saved in the notification's pending intent, without
        // sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        // The chat activity reads the conversation from this extra, so its type and target must
        // match the sender.
        ConversationIdentifier chat = tap.getParcelableExtra("ConversationIdentifier");
        assertEquals(Conversation.ConversationType.PRIVATE, chat.getType());
        assertEquals("bg-peer", chat.getTargetId());
    }
}
