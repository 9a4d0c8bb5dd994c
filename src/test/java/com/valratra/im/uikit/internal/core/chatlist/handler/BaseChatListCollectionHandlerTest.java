/*
 * Drives one chat list screen through a chain of conversation events and checks row order and row
 * texts after each. Two sent conversations are seeded before the example host starts. Received
 * messages, a recall, a deletion, read and status syncs, a send and a draft from a chat opened
 * from a row, and a read receipt then arrive through the local server and the kit. The steps build
 * on each other: each expected order and unread count rests on the state left by the steps before
 * it, so moving or removing a step changes what later assertions must expect.
 */
package com.valratra.im.uikit.internal.core.chatlist.handler;

import static com.valratra.im.uikit.chatlist.ChatListScreen.PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.chatlist.ChatListScreen;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.LocalServer;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The shown list follows what happens to its conversations. */
@RunWith(RobolectricTestRunner.class)
public class BaseChatListCollectionHandlerTest {

    @Test
    public void listFollowsMessagesSentReceivedDeletedRecalledDraftsAndReads() {
        long now = System.currentTimeMillis();
        // Sent 60 s and 30 s before now, so ben is the newer row and the list starts as ben, amy.
        ChatListScreen.insertSent(PRIVATE, "event-amy", "old text", now - 60000);
        ChatListScreen.insertSent(PRIVATE, "event-ben", "ben text", now - 30000);
        Activity list = KitTestHost.startExample().get();

        // Received: first in the list, with the unread count and the latest summary.
        LocalServer.receiveMessage(PRIVATE, "event-cat", "event-cat", TextMessage.obtain("first"));
        // The second message is kept so that the same message can be recalled and then deleted
        // below.
        Message second = LocalServer.receiveMessage(PRIVATE, "event-cat", "event-cat", TextMessage.obtain("second"));
        // Runs main-looper work posted within the next 600 ms, so the list has taken in both
        // messages before its rows are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("event-cat", "event-ben", "event-amy"), ChatListScreen.titles(list, ""));
        // The texts read as unread count, title, summary: two unread, and the summary is the
        // latest message.
        assertEquals("[2, event-cat, second]", ChatListScreen.texts(list, "event-cat"));

        LocalServer.receiveRecall(second.getUId());
        // The recall changes the summary to the recall notice and lowers the unread count from 2
        // to 1, with no looper idling needed.
        assertEquals("[1, event-cat, event-cat recalled a message]", ChatListScreen.texts(list, "event-cat"));
        // The null callback leaves no result to wait for; the summary falls back to the remaining
        // message, and the count stays 1.
        MessageEventDispatcher.getInstance().deleteMessages(PRIVATE, "event-cat", new Message[]{second}, null);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("[1, event-cat, first]", ChatListScreen.texts(list, "event-cat"));

        // Read on another device; pinned and muted on another device.
        LocalServer.receiveReadTimeSync(PRIVATE, "event-cat", System.currentTimeMillis());
        // True pins ben, and the blocked level mutes it, which shows the mute icon.
        LocalServer.receiveConversationStatus(PRIVATE, "event-ben", true,
                IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED);
        // The read-time sync clears the unread count, so the count drops out of the row's texts
        // altogether.
        assertEquals("[event-cat, first]", ChatListScreen.texts(list, "event-cat"));
        // Pinned ben now leads even though cat holds the newer message.
        assertEquals(Arrays.asList("event-ben", "event-cat", "event-amy"), ChatListScreen.titles(list, ""));
        assertTrue(ChatListScreen.shown(list, "event-ben", R.id.rc_chat_list_mute));

        // Sent from the chat the row opens, then a draft left there.
        ChatListScreen.row(list, "event-amy").performClick();
        ActivityController<ChatActivity> chat =
                Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        EditText input = chat.get().findViewById(R.id.et_input);
        input.setText("sent text");
        chat.get().findViewById(R.id.iv_send).performClick();
        // The send moves amy above cat but not above the pinned row.
        assertEquals(Arrays.asList("event-ben", "event-amy", "event-cat"), ChatListScreen.titles(list, ""));
        assertEquals("[event-amy, sent text]", ChatListScreen.texts(list, "event-amy"));
        input.setText("unsent");
        // Destroying the chat while the input still holds text leaves a draft, which the row shows
        // with a prefix in place of the summary.
        chat.pause().stop().destroy();
        assertEquals("[event-amy, [Draft] unsent]", ChatListScreen.texts(list, "event-amy"));

        // The peer read what I sent.
        assertFalse(ChatListScreen.shown(list, "event-amy", R.id.rc_chat_list_sent_status));
        // result turns the callback call into a return value; the latest message is the one just
        // sent, and its sent time is what the peer's receipt covers.
        List<Message> sent = ChatListScreen.result(cb -> RongCoreClient.getInstance().getLatestMessages(PRIVATE, "event-amy", 1, cb));
        LocalServer.receivePrivateReadReceipt("event-amy", sent.get(0).getSentTime());
        assertTrue(ChatListScreen.shown(list, "event-amy", R.id.rc_chat_list_sent_status));
    }
}
