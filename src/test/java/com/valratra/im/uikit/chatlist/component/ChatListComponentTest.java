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

/** C4 to C9: tapped rows, multi-select and its batch actions, on a screen tall enough for every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ChatListComponentTest {

    /** Lists the conversations, newest first, and shows the example. */
    private static Activity start(String... targetIds) {
        for (int i = 0; i < targetIds.length; i++) {
            ChatListScreen.insertSent(PRIVATE, targetIds[i], "hi", System.currentTimeMillis() - (i + 1) * 1000L);
        }
        return KitTestHost.startExample().get();
    }

    /** What the multi-select header shows, "hidden" when it is not shown. */
    private static String selectHeader(Activity activity) {
        ChatListScreen.screen(activity);
        View header = activity.findViewById(R.id.rc_header_select_component);
        return header.isShown() ? ExampleMain.visibleTexts(header).toString() : "hidden";
    }

    @Test
    public void tappedRowOpensThatChat() {
        ChatListScreen.insertSent(PRIVATE, "c4-bob", "hi bob", System.currentTimeMillis());
        Activity list = KitTestHost.startExample().get();

        row(list, "c4-bob").performClick();

        // The chat screen reads the conversation from the intent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertTrue(ChatListScreen.screen(chat).contains("hi bob"));
    }

    @Test
    public void longPressEntersMultiSelectWithTheCount() {
        Activity activity = start("c5-a", "c5-b");

        row(activity, "c5-a").performLongClick();
        assertEquals("[Cancel, 1]", selectHeader(activity));
        assertFalse(activity.findViewById(R.id.rc_header_component).isShown());
        assertTrue(row(activity, "c5-a").findViewById(R.id.rc_chat_list_selected).isSelected());
        row(activity, "c5-b").performClick();
        assertEquals("[Cancel, 2]", selectHeader(activity));

        // Nothing left selected ends multi-select, as does the cancel button.
        row(activity, "c5-a").performClick();
        row(activity, "c5-b").performClick();
        assertEquals("hidden", selectHeader(activity));
        row(activity, "c5-b").performLongClick();
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals("hidden", selectHeader(activity));
        assertTrue(activity.findViewById(R.id.rc_header_component).isShown());
        assertFalse(shown(activity, "c5-b", R.id.rc_chat_list_selected));
    }

    @Test
    public void deleteRemovesTheSelectedConversationsAndTheirMessages() {
        Activity activity = start("c6-a", "c6-b", "c6-c");

        row(activity, "c6-a").performLongClick();
        row(activity, "c6-c").performClick();
        ChatListScreen.chooseMore(activity, "Delete chat");

        assertEquals("hidden", selectHeader(activity));
        assertEquals(Arrays.asList("c6-b"), ChatListScreen.titles(activity, "c6-"));
        assertNull(ChatListScreen.conversation("c6-a"));
        List<Message> kept = ChatListScreen.result(cb -> RongCoreClient.getInstance().getLatestMessages(PRIVATE, "c6-c", 5, cb));
        assertEquals(0, kept.size());
    }

    @Test
    public void pinAndUnpinMoveTheSelectedConversations() {
        Activity activity = start("c7-a", "c7-b", "c7-c");

        row(activity, "c7-c").performLongClick();
        ChatListScreen.chooseMore(activity, "Pin");
        assertEquals("hidden", selectHeader(activity));
        assertEquals(Arrays.asList("c7-c", "c7-a", "c7-b"), ChatListScreen.titles(activity, "c7-"));

        // Pin is offered while any selected one is unpinned, Unpin once all are pinned.
        row(activity, "c7-c").performLongClick();
        row(activity, "c7-b").performClick();
        ChatListScreen.chooseMore(activity, "Pin");
        assertEquals(Arrays.asList("c7-b", "c7-c", "c7-a"), ChatListScreen.titles(activity, "c7-"));
        row(activity, "c7-c").performLongClick();
        row(activity, "c7-b").performClick();
        ChatListScreen.chooseMore(activity, "Unpin");
        assertEquals(Arrays.asList("c7-a", "c7-b", "c7-c"), ChatListScreen.titles(activity, "c7-"));
    }

    @Test
    public void markReadAndUnread() {
        Activity activity = start("c8-a");
        LocalServer.receiveMessage(PRIVATE, "c8-u", "c8-u", TextMessage.obtain("unread"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("[1, c8-u, unread]", ChatListScreen.texts(activity, "c8-u"));

        // Mark read is offered while any selected one is unread.
        row(activity, "c8-u").performLongClick();
        row(activity, "c8-a").performClick();
        ChatListScreen.tapAction(activity, ReadMultiChatAction.class);
        assertEquals("hidden", selectHeader(activity));
        assertEquals("[c8-u, unread]", ChatListScreen.texts(activity, "c8-u"));
        assertFalse(shown(activity, "c8-a", R.id.rc_chat_list_unread_dot));
        assertEquals(0, ChatListScreen.conversation("c8-u").getUnreadMessageCount());

        // A read one is marked unread with a dot, kept when the list opens again, then read again.
        row(activity, "c8-a").performLongClick();
        ChatListScreen.tapAction(activity, ReadMultiChatAction.class);
        assertTrue(shown(activity, "c8-a", R.id.rc_chat_list_unread_dot));
        Activity reopened = KitTestHost.startExample().get();
        assertTrue(shown(reopened, "c8-a", R.id.rc_chat_list_unread_dot));
        row(reopened, "c8-a").performLongClick();
        ChatListScreen.tapAction(reopened, ReadMultiChatAction.class);
        assertFalse(shown(reopened, "c8-a", R.id.rc_chat_list_unread_dot));
    }

    @Test
    public void muteAndUnmute() {
        Activity activity = start("c9-a", "c9-b");

        row(activity, "c9-a").performLongClick();
        ChatListScreen.tapAction(activity, MuteMultiChatAction.class);
        assertEquals("hidden", selectHeader(activity));
        assertTrue(shown(activity, "c9-a", R.id.rc_chat_list_mute));

        // Unmute is offered while any selected one is muted.
        row(activity, "c9-a").performLongClick();
        row(activity, "c9-b").performClick();
        ChatListScreen.tapAction(activity, MuteMultiChatAction.class);
        assertFalse(shown(activity, "c9-a", R.id.rc_chat_list_mute));
        assertFalse(shown(activity, "c9-b", R.id.rc_chat_list_mute));
    }
}
