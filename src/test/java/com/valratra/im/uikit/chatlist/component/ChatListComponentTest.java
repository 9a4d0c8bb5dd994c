/*
 * Starts the example over stored conversations and drives its list through ChatListScreen. A tap
 * opens a chat, a long press enters multi-select, and the header's actions delete, pin, mark read
 * and mute the selected rows. Each test uses its own target id prefix and filters titles by it, so
 * only its own rows are compared. The tall screen qualifier keeps every row laid out, which lets
 * rows be found by title.
 */
package com.valratra.im.uikit.chatlist.component;

import static com.valratra.im.uikit.chatlist.ChatListScreen.PRIVATE;
import static com.valratra.im.uikit.chatlist.ChatListScreen.row;
import static com.valratra.im.uikit.chatlist.ChatListScreen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.chatlist.ChatListScreen;
import com.valratra.im.uikit.chatlist.action.MuteMultiChatAction;
import com.valratra.im.uikit.chatlist.action.ReadMultiChatAction;

import io.rong.imlib.LocalServer;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Tapped rows, multi-select and its batch actions, on a screen tall enough for every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ChatListComponentTest {

    /** Lists the conversations, newest first, and shows the example. */
    private static Activity start(String... targetIds) {
        // The i-th id is sent (i + 1) seconds ago. So start("a", "b") stores a at now - 1000 and b
        // at now - 2000, and a is listed first.
        for (int i = 0; i < targetIds.length; i++) {
            ChatListScreen.insertSent(PRIVATE, targetIds[i], "hi", System.currentTimeMillis() - (i + 1) * 1000L);
        }
        return KitTestHost.startExample().get();
    }

    /** What the multi-select header shows, "hidden" when it is not shown. */
    private static String selectHeader(Activity activity) {
        ChatListScreen.screen(activity);
        View header = activity.findViewById(R.id.rc_header_select_component);
        // Lays out the screen first, then reads the header's visible texts, for example "[Cancel,
        // 2]" with two rows selected.
        return header.isShown() ? ExampleMain.visibleTexts(header).toString() : "hidden";
    }

    @Test
    public void tappedRowOpensThatChat() {
        ChatListScreen.insertSent(PRIVATE, "tap-bob", "hi bob", System.currentTimeMillis());
        Activity list = KitTestHost.startExample().get();

        row(list, "tap-bob").performClick();

        // The chat screen reads the conversation from the intent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The tap starts ChatActivity instead of changing this screen. Building that activity from
        // the same intent shows the tapped chat's message.
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertTrue(ChatListScreen.screen(chat).contains("hi bob"));
    }

    @Test
    public void longPressEntersMultiSelectWithTheCount() {
        Activity activity = start("select-a", "select-b");

        row(activity, "select-a").performLongClick();
        // The long press selects the pressed row, so the count starts at 1 and the normal header
        // is hidden.
        assertEquals("[Cancel, 1]", selectHeader(activity));
        assertFalse(activity.findViewById(R.id.rc_header_component).isShown());
        assertTrue(row(activity, "select-a").findViewById(R.id.rc_chat_list_selected).isSelected());
        // Once multi-select is on, a plain tap adds a row to the selection instead of opening it.
        row(activity, "select-b").performClick();
        assertEquals("[Cancel, 2]", selectHeader(activity));

        // Nothing left selected ends multi-select, as does the cancel button.
        row(activity, "select-a").performClick();
        row(activity, "select-b").performClick();
        assertEquals("hidden", selectHeader(activity));
        // A long press enters multi-select again. This time the cancel button ends it, which also
        // clears the row's selected mark.
        row(activity, "select-b").performLongClick();
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals("hidden", selectHeader(activity));
        assertTrue(activity.findViewById(R.id.rc_header_component).isShown());
        assertFalse(shown(activity, "select-b", R.id.rc_chat_list_selected));
    }

    @Test
    public void deleteRemovesTheSelectedConversationsAndTheirMessages() {
        Activity activity = start("delete-a", "delete-b", "delete-c");

        row(activity, "delete-a").performLongClick();
        row(activity, "delete-c").performClick();
        ChatListScreen.chooseMore(activity, "Delete chat");

        assertEquals("hidden", selectHeader(activity));
        // Rows a and c were selected, so only b is left among the "delete-" rows. Deleting also
        // removes a's conversation from the store and all of c's messages.
        assertEquals(Arrays.asList("delete-b"), ChatListScreen.titles(activity, "delete-"));
        assertNull(ChatListScreen.conversation("delete-a"));
        List<Message> kept = ChatListScreen.result(cb -> RongCoreClient.getInstance().getLatestMessages(PRIVATE, "delete-c", 5, cb));
        assertEquals(0, kept.size());
    }

    @Test
    public void pinAndUnpinMoveTheSelectedConversations() {
        Activity activity = start("pin-a", "pin-b", "pin-c");

        row(activity, "pin-c").performLongClick();
        ChatListScreen.chooseMore(activity, "Pin");
        assertEquals("hidden", selectHeader(activity));
        // The pinned row moves above the newer unpinned a and b, which keep their time order.
        assertEquals(Arrays.asList("pin-c", "pin-a", "pin-b"), ChatListScreen.titles(activity, "pin-"));

        // Pin is offered while any selected one is unpinned, Unpin once all are pinned.
        row(activity, "pin-c").performLongClick();
        row(activity, "pin-b").performClick();
        // c is already pinned and b is not, so Pin is the entry offered. Both end up above a, with
        // b first.
        ChatListScreen.chooseMore(activity, "Pin");
        assertEquals(Arrays.asList("pin-b", "pin-c", "pin-a"), ChatListScreen.titles(activity, "pin-"));
        row(activity, "pin-c").performLongClick();
        row(activity, "pin-b").performClick();
        // With both selected rows pinned the entry becomes Unpin, and the list returns to time
        // order a, b, c.
        ChatListScreen.chooseMore(activity, "Unpin");
        assertEquals(Arrays.asList("pin-a", "pin-b", "pin-c"), ChatListScreen.titles(activity, "pin-"));
    }

    @Test
    public void markReadAndUnread() {
        Activity activity = start("read-a");
        // A received message from a new peer creates an unread conversation. 600 ms of looper time
        // let the list show it with the count 1.
        LocalServer.receiveMessage(PRIVATE, "read-u", "read-u", TextMessage.obtain("unread"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("[1, read-u, unread]", ChatListScreen.texts(activity, "read-u"));

        // Mark read is offered while any selected one is unread.
        row(activity, "read-u").performLongClick();
        row(activity, "read-a").performClick();
        // One of the two selected rows is unread, so the action marks both read. The count
        // disappears and the stored unread count is 0.
        ChatListScreen.tapAction(activity, ReadMultiChatAction.class);
        assertEquals("hidden", selectHeader(activity));
        assertEquals("[read-u, unread]", ChatListScreen.texts(activity, "read-u"));
        assertFalse(shown(activity, "read-a", R.id.rc_chat_list_unread_dot));
        assertEquals(0, ChatListScreen.conversation("read-u").getUnreadMessageCount());

        // A read one is marked unread with a dot, kept when the list opens again, then read again.
        row(activity, "read-a").performLongClick();
        // With only a read row selected, the same action marks it unread, shown as a dot rather
        // than a count.
        ChatListScreen.tapAction(activity, ReadMultiChatAction.class);
        assertTrue(shown(activity, "read-a", R.id.rc_chat_list_unread_dot));
        // A new start of the example reads the state back from the store, so the dot is still
        // there.
        Activity reopened = KitTestHost.startExample().get();
        assertTrue(shown(reopened, "read-a", R.id.rc_chat_list_unread_dot));
        row(reopened, "read-a").performLongClick();
        ChatListScreen.tapAction(reopened, ReadMultiChatAction.class);
        assertFalse(shown(reopened, "read-a", R.id.rc_chat_list_unread_dot));
    }

    @Test
    public void muteAndUnmute() {
        Activity activity = start("mute-a", "mute-b");

        row(activity, "mute-a").performLongClick();
        // a alone is selected and it is unmuted, so the action mutes it and its row shows the mute
        // icon.
        ChatListScreen.tapAction(activity, MuteMultiChatAction.class);
        assertEquals("hidden", selectHeader(activity));
        assertTrue(shown(activity, "mute-a", R.id.rc_chat_list_mute));

        // Unmute is offered while any selected one is muted.
        row(activity, "mute-a").performLongClick();
        row(activity, "mute-b").performClick();
        // a is muted, so the action unmutes, and b is left without the mute icon as well.
        ChatListScreen.tapAction(activity, MuteMultiChatAction.class);
        assertFalse(shown(activity, "mute-a", R.id.rc_chat_list_mute));
        assertFalse(shown(activity, "mute-b", R.id.rc_chat_list_mute));
    }
}
